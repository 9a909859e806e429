/*
 * Paged info screen drawn by an InfoSceneHolder. getBgId returns 0, so the base class adds no dim
 * layer and fillLayout takes the background from the holder. Each page change runs on the update
 * thread. It clears the background's children and all touch areas, lets the holder draw the page
 * at mPageIndex, then rebuilds the prev, next and exit areas.
 */
package com.core.engine.scenes;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.loader.entities.InfoSceneHolder;
import com.core.engine.utils.primitives.Area;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class InfoScene extends AbstractChildScene {

    private final InfoSceneHolder mHolder;
    private final SlotActivity mSlotActivity;
    /**
     * Current page, from 0 through mHolder.getCount() inclusive, wrapping at both ends.
     */
    private int mPageIndex;

    public InfoScene(ComponentFactory componentUtil, InfoSceneHolder holder,
            SlotActivity slotActivity) {
        super(componentUtil);
        mPageIndex = 0;
        mHolder = holder;
        mSlotActivity = slotActivity;
    }

    @Override
    protected int getBgId() {
        return 0;
    }

    @Override
    protected String getShowSoundEvent() {
        return "info_open";
    }

    @Override
    protected String getHideSoundEvent() {
        // Hiding plays the same sound as showing.
        return "info_open";
    }

    @Override
    protected void fillLayout() {
        VertexBufferObjectManager vboManager = mFactory.getActivity().getVertexBufferObjectManager();
        mBackground = mHolder.getBackground(vboManager);
        attachChild(mBackground);
        showPage();
    }

    private void createTouchAreas() {
        createTouchArea(mHolder.getTouchArea("prev"), new Runnable() {
            @Override
            public void run() {
                toggleLayer(false);
            }
        });
        createTouchArea(mHolder.getTouchArea("next"), new Runnable() {
            @Override
            public void run() {
                toggleLayer(true);
            }
        });
        createTouchArea(mHolder.getTouchArea("exit"), new Runnable() {
            @Override
            public void run() {
                back();
            }
        });
    }

    private void createTouchArea(Area area, Runnable runnable) {
        // A null area is skipped, so any of the three controls may be absent from a page.
        if (area != null) {
            Rectangle touchArea = mFactory.createRect(area, runnable);
            // Attached to the background so that showPage's detachChildren removes it along with
            // the page.
            mBackground.attachChild(touchArea);
            registerTouchArea(touchArea);
        }
    }

    private void toggleLayer(final boolean forward) {
        mSlotActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // With getCount() at 3, next from 3 goes to 0 and prev from 0 goes to 3.
                if (forward) {
                    mPageIndex++;
                    if (mPageIndex > mHolder.getCount()) {
                        mPageIndex = 0;
                    }
                } else {
                    mPageIndex--;
                    if (mPageIndex < 0) {
                        mPageIndex = mHolder.getCount();
                    }
                }
                // showPage posts its own work to the update thread again, after the index has
                // changed.
                showPage();
            }
        }, false);
    }

    private void showPage() {
        mFactory.getActivity().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                mBackground.detachChildren();
                unregisterTouchAreas(new ITouchArea.ITouchAreaMatcher() {
                    @Override
                    public boolean matches(ITouchArea touchArea) {
                        // Matches every area, so all of the scene's touch areas are dropped before
                        // the new page's areas are added.
                        return true;
                    }
                });
                mHolder.showPage(mPageIndex, mBackground,
                        mFactory.getActivity().getVertexBufferObjectManager());
                createTouchAreas();
            }
        });
    }
}
