/*
 * Holds one frameSet element: its name, its default delay, its width and height, and the frame and
 * tiled-frame entries that AnimationLoader appends while parsing. Steps are linked to it by name
 * through AnimationType.init.
 */
package com.core.engine.controls.animation.xml;

import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class FrameSetType {

    // ===========================================================
    // Fields
    // ===========================================================
    private long mDelay;
    private String mName;
    private List<FrameType> mFrames = new ArrayList<FrameType>();
    /**
     * Width and height are stored here and read back through int casts in the getters.
     */
    private Dimensions mDimensions;
    private List<TiledFrameType> mTiledFrames = new ArrayList<TiledFrameType>();

    // ===========================================================
    // Constructors
    // ===========================================================
    public FrameSetType(Attributes attributes, long defaultDelay) {
        // Defaults to null when absent; steps link to this frame set by comparing against this
        // name.
        mName = SAXUtils.getAttribute(attributes, "name", null);
        // Falls back to the caller's default delay when the attribute is absent.
        mDelay = SAXUtils.getLongAttribute(attributes, "delay", defaultDelay);
        mDimensions = new Dimensions();
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public List<FrameType> getFrames() {
        // Creates the list on demand, so callers always get a non-null list to append to.
        if (mFrames == null){
            mFrames = new ArrayList<FrameType>();
        }
        return mFrames;
    }

    /**
     * Same on-demand creation as getFrames, for tiled frame entries.
     */
    public List<TiledFrameType> getTiledFrames() {
        if (mTiledFrames == null){
            mTiledFrames = new ArrayList<TiledFrameType>();
        }
        return mTiledFrames;
    }

    public long getDelay() {
        return mDelay;
    }

    public String getName() {
        return mName;
    }

    public int getWidth() {
        // The stored width is cast to int, so any fractional part is dropped; for example, 12.9
        // reads back as 12.
        return (int)mDimensions.getWidth();
    }

    public void setWidth(int width) {
        mDimensions.setWidth(width);
    }

    public int getHeight() {
        return (int)mDimensions.getHeight();
    }

    public void setHeight(int height) {
        mDimensions.setHeight(height);
    }

    // ===========================================================
    // Methods
    // ===========================================================


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FrameSetType");
        sb.append("{mDelay='").append(mDelay).append('\'');
        sb.append(", mName='").append(mName).append('\'');
        // Only the plain frame count is printed; tiled frames are not counted.
        sb.append(", frameCount='").append(mFrames.size()).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
