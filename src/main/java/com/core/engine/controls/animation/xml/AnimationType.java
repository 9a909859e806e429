/*
 * Holds one animation parsed from XML: its name, the file it came from, and the frame sets and
 * scenarios that AnimationLoader appends when the animation is first requested. The loader fills
 * both lists and then calls init to link each step to its frame set, and the fullLoaded flag marks
 * the animation as done so it is not parsed again.
 */
package com.core.engine.controls.animation.xml;

import java.util.ArrayList;
import java.util.List;

public class AnimationType {

    // ===========================================================
    // Fields
    // ===========================================================
    private final String mName;
    /**
     * The file path recorded at registration and reopened for the full parse.
     */
    private final String mPath;

    /**
     * False until AnimationLoader has filled the lists and run init.
     */
    private boolean mFullLoaded = false;

    private final List<FrameSetType> mFrameSets = new ArrayList<FrameSetType>();
    private final List<ScenarioType> mScenarios = new ArrayList<ScenarioType>();

    // ===========================================================
    // Constructors
    // ===========================================================
    public AnimationType(String name, String path) {
        mName = name;
        mPath = path;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public List<FrameSetType> getFrameSets() {
        return mFrameSets;
    }

    public List<ScenarioType> getScenarios() {
        return mScenarios;
    }

    public boolean isFullLoaded() {
        return mFullLoaded;
    }

    public void setFullLoaded(boolean fullLoaded) {
        mFullLoaded = fullLoaded;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public ScenarioType findScenario(String animationName) {
        // Linear search that returns the first scenario with a matching name, or null if none
        // matches. Each scenario's name must be non-null here, since getName() is dereferenced.
        for (ScenarioType scenarioType : mScenarios) {
            if (scenarioType.getName().equals(animationName)) {
                return scenarioType;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Only the name and path are printed; the frame sets and scenarios are left out.
        final StringBuilder sb = new StringBuilder();
        sb.append("AnimationType");
        sb.append("{mName='").append(mName).append('\'');
        sb.append(", mPath='").append(mPath).append('\'');
        sb.append('}');
        return sb.toString();
    }

    // Links every scenario step to the frame set it names
    public void init() {
        for (ScenarioType scenarioType : mScenarios) {
            for (StepType stepType : scenarioType.getSteps()) {
                // If two frame sets share a name, the first one wins because of the break. A step
                // whose name matches no frame set keeps a null link.
                for(FrameSetType frameSetType : mFrameSets) {
                    if(stepType.getFrameSetName().equals(frameSetType.getName())){
                        stepType.setLinkedFrameSet(frameSetType);
                        break;
                    }
                }
            }
        }
    }
}
