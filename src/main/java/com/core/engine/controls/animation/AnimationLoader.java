/*
 * Parses the project's animation XML in two passes. loadAnimation registers each named animation
 * with only its name and file path, and getAnimation parses that file again the first time an
 * animation is requested, to fill in its frame sets, frames, tiled frames, scenarios and steps.
 * Results are cached in a static map, so loadAnimation must run before any getAnimation call. The
 * frame and step handlers append to static "current" references set by the preceding frameSet or
 * scenario element.
 */
package com.core.engine.controls.animation;

import com.core.Constants;
import com.core.engine.controls.animation.xml.AnimationType;
import com.core.engine.controls.animation.xml.FrameSetType;
import com.core.engine.controls.animation.xml.FrameType;
import com.core.engine.controls.animation.xml.ScenarioType;
import com.core.engine.controls.animation.xml.StepType;
import com.core.engine.controls.animation.xml.TiledFrameType;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.level.LevelLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class AnimationLoader {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final int DEFAULT_REPLAY_COUNT = 0;
    /**
     * Default loop flag for scenarios that have no loop attribute.
     */
    private static final boolean DEFAULT_LOOP = false;
    /**
     * Fallback delay for frame sets and steps that have no delay attribute.
     */
    private static final int DEFAULT_DELAY = 150;

    // ===========================================================
    // Fields
    // ===========================================================
    private static final Map<String, AnimationType> sAnimations = new HashMap<String, AnimationType>();

    /**
     * The frameSet element read most recently; frame and tiled_frame elements are appended to it,
     * so they must come after a frameSet in the file.
     */
    private static FrameSetType sCurrentFrameSet;
    /**
     * The scenario element read most recently; step elements are appended to it, so they must come
     * after a scenario in the file.
     */
    private static ScenarioType sCurrentScenario;

    // ===========================================================
    // Methods
    // ===========================================================
    public static void loadAnimation(final File currentGameFolder) throws IOException {
        File subFile = new File(currentGameFolder, Constants.PROJECT_ANIMATION_XML);
        // A missing file is not an error: nothing is registered, and every later getAnimation call
        // then throws AnimationNotFoundException.
        if (subFile.exists()) {
            loadAnimationInfo(subFile);
        }
    }

    private static void loadAnimationInfo(final File subFile) throws IOException {
        LevelLoader levelLoader = new LevelLoader("/");
        levelLoader.registerEntityLoader("animation", new IEntityLoader() {
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                final String name = SAXUtils.getAttribute(pAttributes, "name", "");
                // A missing name attribute registers under the empty string, and a repeated name
                // replaces the earlier entry in the map.
                sAnimations.put(name, new AnimationType(name, subFile.getPath()));
            }

        });
        // The empty default handler lets every other element pass without effect in this
        // registration pass.
        levelLoader.setDefaultEntityLoader(new IEntityLoader() {
            public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
            }
        });
        InputStream is = new FileInputStream(subFile);
        levelLoader.loadLevelFromStream(is);
    }

    /**
     * The first request triggers a full parse, and later calls return the same cached object. A
     * name that loadAnimation never registered throws AnimationNotFoundException.
     */
    public static AnimationType getAnimation(final String animationName) throws AnimationNotFoundException, IOException {
        AnimationType animationType = sAnimations.get(animationName);
        if (animationType == null) {
            throw new AnimationNotFoundException(animationName);
        }
        // The flag is set only at the end of a successful loadFullAnimation. If parsing throws,
        // the animation stays unloaded and the next call parses again.
        if (!animationType.isFullLoaded()) {
            loadFullAnimation(animationType);
        }
        return animationType;
    }

    /**
     * This second pass over the file at the stored path appends frame sets and scenarios to the
     * animation's lists in document order.
     */
    private static void loadFullAnimation(final AnimationType animationType) throws IOException {
        LevelLoader levelLoader = new LevelLoader("/");
        levelLoader.registerEntityLoader("frameSet", new IEntityLoader() {
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                sCurrentFrameSet = new FrameSetType(pAttributes, DEFAULT_DELAY);
                animationType.getFrameSets().add(sCurrentFrameSet);
                // Width and height default to 0 when the attributes are absent.
                int height = SAXUtils.getIntAttribute(pAttributes, "height", 0);
                int width = SAXUtils.getIntAttribute(pAttributes, "width", 0);
                sCurrentFrameSet.setWidth(width);
                sCurrentFrameSet.setHeight(height);
            }

        });
        levelLoader.registerEntityLoader("frame", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                sCurrentFrameSet.getFrames().add(new FrameType(pAttributes));
            }
        });
        levelLoader.registerEntityLoader("tiled_frame", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                sCurrentFrameSet.getTiledFrames().add(new TiledFrameType(pAttributes));
            }
        });


        levelLoader.registerEntityLoader("scenario", new IEntityLoader() {
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                // Scenarios without attributes default to no looping and a replay count of 0.
                sCurrentScenario = new ScenarioType(pAttributes, DEFAULT_LOOP, DEFAULT_REPLAY_COUNT);
                animationType.getScenarios().add(sCurrentScenario);
            }
        });

        levelLoader.registerEntityLoader("step", new IEntityLoader() {
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                // Steps without attributes fall back to the same replay count and delay as
                // scenarios and frame sets.
                sCurrentScenario.getSteps().add(new StepType(pAttributes, DEFAULT_REPLAY_COUNT, DEFAULT_DELAY));
            }
        });
        levelLoader.setDefaultEntityLoader(new IEntityLoader() {
            public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
            }
        });
        InputStream is = new FileInputStream(animationType.getPath());
        levelLoader.loadLevelFromStream(is);
        // Linking runs only after the whole file is read, so a step can refer to a frame set
        // declared after it.
        animationType.init();
        animationType.setFullLoaded(true);
        LogUtil.d(AnimationLoader.class, animationType.toString());
    }
}
