/*
 * Holds one line sprite and one indicator sprite for each line in a lines holder and shows them
 * according to how many lines are active. When the holder has an example image for that count, the
 * example is shown and only the indicators follow the count. Otherwise the first active lines and
 * their indicators show and the rest are hidden. Line sprites are children of this entity, while
 * indicators go under a separate parent passed to attach.
 */
package com.core.engine.controls.field;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.loader.entities.LineHolder;
import com.core.engine.loader.entities.LinesHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.primitives.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class LinesArea extends Entity {

    private final List<LineData> mLines;
    private final LinesHolder mLinesHolder;

    private final VertexBufferObjectManager mVertexManager;

    private int mLinesActive = 1;
    private Sprite mExample;

    public LinesArea(LinesHolder linesHolder, Coordinate coordinate, VertexBufferObjectManager pVertexBufferObjectManager){
        super(coordinate.getX(), coordinate.getY());

        this.mLines = new ArrayList<>();
        this.mLinesHolder = linesHolder;
        this.mVertexManager = pVertexBufferObjectManager;

        for(int i = 0; i < this.mLinesHolder.getCount(); i++){
            LineData lineData = new LineData(this.mLinesHolder.getLine(i), i, this.mVertexManager);
            this.mLines.add(lineData);
        }

        // The initial state is computed first, then every line sprite is hidden. Indicators keep
        // what updateLines set, because the second flag is false.
        updateLines();
        setVisible(false, false);
    }


    /**
     * Methods.
     */

    public void attach(IEntity lines, IEntity indicators){
        for(LineData lineData : mLines){
            lineData.attach(this, indicators);
        }
        // Each line sprite goes under this area and each indicator under the given parent; the
        // area itself then joins the lines parent.
        lines.attachChild(this);
    }

    public void setActiveLines(int nbLines){
        this.mLinesActive = nbLines;
        updateLines();
    }

    public void toggleIndicators(){
        for(LineData lineData : mLines){
            // Only lines whose sprite is currently visible flip their indicators; hidden lines
            // keep theirs unchanged.
            if(lineData.isLineVisible()){
                lineData.toggleIndicators();
            }
        }
    }

    public void setVisible(boolean visible, boolean indicators){
        super.setVisible(visible);

        for (LineData lineData : mLines) {
            lineData.setVisible(visible, indicators);
        }
    }

    public void setLineVisible(int index, boolean visible, boolean indicators){
        // This sets the whole area's visibility as well, not just one line. The index must be
        // below the holder's line count or List.get throws.
        super.setVisible(visible);
        mLines.get(index).setVisible(visible, indicators);
    }

    public void setLinesVisible(boolean visible){
        super.setVisible(visible);
        updateLines();
    }

    public void clear(boolean indicators){
        // updateLines may attach a fresh example sprite, which is disposed just after. Once
        // cleared, no example remains and every line sprite is hidden.
        updateLines();
        ComponentFactory.detachAndDisposeEntity(mExample);
        mExample = null;
        setVisible(false, indicators);
    }


    /**
     * Utilities.
     */

    private void updateLines(){
        ComponentFactory.detachAndDisposeEntity(this.mExample);
        this.mExample = null;
        TextureHolder example = this.mLinesHolder.getExample(this.mLinesActive);

        for(LineData lineData : this.mLines){
            if(example == null){
                lineData.setVisible(lineData.getIndex() < mLinesActive, true);
            }else{
                lineData.setIndicatorsVisible(lineData.getIndex() < mLinesActive);
            }
        }

        if(example != null){
            this.mExample = example.getSprite(this.mVertexManager);
            attachChild(this.mExample);
        }
    }


    /**
     * Line data.
     */

    private static class LineData {

        private final int mIndex;
        private final Sprite mLine;
        private final Sprite mIndicators;

        public LineData(LineHolder line, int index, VertexBufferObjectManager pVertexBufferObjectManager){
            this.mIndex = index;
            this.mLine = line.getLine().getSprite(pVertexBufferObjectManager);
            this.mIndicators = line.getIndicator().getSprite(pVertexBufferObjectManager);
        }

        public void attach(IEntity lines, IEntity indicators){
            lines.attachChild(mLine);
            indicators.attachChild(mIndicators);
        }

        public int getIndex(){
            return mIndex;
        }

        public void setVisible(boolean visibleLine, boolean visibleIndicators){
            setLineVisible(visibleLine);
            // When the flag is false the indicators keep their current visibility; when it is true
            // they follow the line.
            if(visibleIndicators){
                setIndicatorsVisible(visibleLine);
            }
        }

        public void setLineVisible(boolean visible){
            mLine.setVisible(visible);
        }

        public boolean isLineVisible(){
            return mLine.isVisible();
        }

        public void setIndicatorsVisible(boolean visible){
            mIndicators.setVisible(visible);
        }

        public boolean areIndicatorsVisible(){
            return mIndicators.isVisible();
        }

        public void toggleIndicators(){
            setIndicatorsVisible(!areIndicatorsVisible());
        }

    }

}
