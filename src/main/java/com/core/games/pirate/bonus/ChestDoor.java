/*
 * Holds one chest door read from a SAX element: its area, four animation names and an index set
 * later through setIndex. Position and size getters forward to the Area built from the same
 * attributes.
 */
package com.core.games.pirate.bonus;

import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;

import java.io.Serializable;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class ChestDoor implements Serializable {

    private final Area mArea;
    private final String mDefaultAnimation;
    private final String mOpenAnimation;
    private final String mWinAnimation;
    private final String mLoseAnimation;

    private int mIndex;

    /**
     * Any animation attribute that is absent becomes an empty string, not null. The index is not
     * read here and stays 0 until setIndex is called.
     */
    public ChestDoor(Attributes pAttributes) {
        mArea = new Area(pAttributes);
        mDefaultAnimation = SAXUtils.getAttribute(pAttributes, "defaultAnimation", "");
        mOpenAnimation = SAXUtils.getAttribute(pAttributes, "openAnimation", "");
        mWinAnimation = SAXUtils.getAttribute(pAttributes, "winAnimation", "");
        mLoseAnimation = SAXUtils.getAttribute(pAttributes, "loseAnimation", "");
    }

    public float getX() {
        return mArea.getX();
    }

    public float getY() {
        return mArea.getY();
    }

    public Coordinate getCoordinate() {
        return mArea.getCoordinate();
    }

    public float getWidth() {
        return mArea.getWidth();
    }

    public float getHeight() {
        return mArea.getHeight();
    }

    public String getDefaultAnimation() {
        return mDefaultAnimation;
    }

    public String getOpenAnimation() {
        return mOpenAnimation;
    }

    public String getWinAnimation() {
        return mWinAnimation;
    }

    public String getLoseAnimation() {
        return mLoseAnimation;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * The index is the only mutable field; everything else is fixed once the attributes have been
     * parsed.
     */
    public void setIndex(int pIndex) {
        mIndex = pIndex;
    }
}
