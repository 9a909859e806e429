/*
 * Holds one scenario element: its name, its loop flag, its replay count and the ordered steps that
 * AnimationLoader appends after each scenario element is read. AnimationType.findScenario looks
 * scenarios up by this name.
 */
package com.core.engine.controls.animation.xml;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class ScenarioType {

    // ===========================================================
    // Fields
    // ===========================================================
    private boolean mLoop;
    private int mReplayCount;
    private String mName;
    /**
     * Steps are kept in document order because the loader appends each one as it is parsed.
     */
    private List<StepType> mSteps = new ArrayList<StepType>();

    // ===========================================================
    // Constructors
    // ===========================================================
    public ScenarioType(Attributes attributes, boolean defaultLoop, int defaultReplayCount) {
        // Defaults to null when absent.
        mName = SAXUtils.getAttribute(attributes, "name", null);
        // The loop and replay-count attributes fall back to the caller's defaults when they are
        // missing from the element.
        mLoop = SAXUtils.getBooleanAttribute(attributes, "loop", defaultLoop);
        mReplayCount = SAXUtils.getIntAttribute(attributes, "replay-count", defaultReplayCount);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public String getName() {
        return mName;
    }

    public boolean getLoop() {
        return mLoop;
    }

    public int getReplayCount() {
        return mReplayCount;
    }

    public List<StepType> getSteps() {
        return mSteps;
    }

    // ===========================================================
    // Methods
    // ===========================================================


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ScenarioType");
        sb.append("{loop='").append(mLoop).append('\'');
        sb.append(", replayCount='").append(mReplayCount).append('\'');
        sb.append(", name='").append(mName).append('\'');
        // stepCount is printed without quotes, unlike the other fields.
        sb.append(", stepCount=").append(mSteps.size());
        sb.append('}');
        return sb.toString();
    }
}
