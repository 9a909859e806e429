/*
 * Holds one step of a scenario: a number, a replay count, a delay and the name of the frame set it
 * plays. The attribute values are fixed at construction. The frame set itself is attached later by
 * AnimationType.init, which matches the name once the whole file has been read.
 */
package com.core.engine.controls.animation.xml;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class StepType {

    // ===========================================================
    // Fields
    // ===========================================================
    private final int mReplayCount;
    private final long mDelay;
    /**
     * Comes from the num attribute and defaults to 0.
     */
    private final int mNum;
    /**
     * Read from the frameSet-name attribute and null when it is absent; AnimationType.init calls
     * equals on it, so each step needs this attribute.
     */
    private final String mFrameSetName;
    /**
     * The only mutable field; it stays null until init finds a frame set with a matching name.
     */
    private FrameSetType mLinkedFrameSet;

    // ===========================================================
    // Constructors
    // ===========================================================
    public StepType(Attributes attributes, int defaultReplayCount,  long defaultDelay) {
        mNum = SAXUtils.getIntAttribute(attributes, "num", 0);
        mFrameSetName = SAXUtils.getAttribute(attributes, "frameSet-name", null);
        // The replay count and delay fall back to the caller's defaults when the attributes are
        // missing.
        mReplayCount = SAXUtils.getIntAttribute(attributes, "replay-count", defaultReplayCount);
        mDelay = SAXUtils.getLongAttribute(attributes, "delay", defaultDelay);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public int getNum() {
        return mNum;
    }

    public String getFrameSetName() {
        return mFrameSetName;
    }

    public int getReplayCount() {
        return mReplayCount;
    }

    public long getDelay() {
        return mDelay;
    }

    public FrameSetType getLinkedFrameSet() {
        return mLinkedFrameSet;
    }

    public void setLinkedFrameSet(FrameSetType linkedFrameSet) {
        mLinkedFrameSet = linkedFrameSet;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("StepType");
        sb.append("{mReplayCount='").append(mReplayCount).append('\'');
        sb.append(", mDelay='").append(mDelay).append('\'');
        sb.append(", mNum='").append(mNum).append('\'');
        // The linked frame set is not printed, only its name.
        sb.append(", mFrameSetName='").append(mFrameSetName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
