/*
 * Scene entity that plays the mug shuffle animation for the pirate double game. The constructor
 * loads each name in ANIMATIONS through the double game into a map and starts the shuffle at once.
 * shuffleAction and stopShuffle attach and detach that animation, and both skip names whose load
 * failed.
 */
package com.core.games.pirate.doubles;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.shared.entities.SpriteAnimation;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.Entity;

public class Mug extends Entity {

    private static final String SHUFFLE = "mug_shuffle";

    private static final String[] ANIMATIONS = {
            SHUFFLE
    };

    private Map<String, SlotAnimation> mAnimations = new HashMap<>();
    private final PirateDoubleGame mDoubleGame;

    public Mug(PirateDoubleGame pDoubleGame) {
        mDoubleGame = pDoubleGame;
        for (String animation : ANIMATIONS) {
            // A failed load is logged and leaves no map entry, so later lookups return null
            // instead of throwing.
            getAnimation(animation);
        }
        shuffleAction();
    }

    private void getAnimation(String pAnimationName) {
        SpriteAnimation animation = mDoubleGame.getSpriteAnimation(pAnimationName);
        try {
            mAnimations.put(pAnimationName, mDoubleGame.createAnimation(animation, new Coordinate()));
        } catch (AnimationNotFoundException e) {
            LogUtil.e(Mug.class, MessageFormat.format("Animation [{0}] not found", pAnimationName), e);
        } catch (IOException e) {
            LogUtil.e(Mug.class, MessageFormat.format("Error load animation [{0}]", pAnimationName), e);
        }
    }

    public void shuffleAction() {
        // The entry is null when loading failed, and then the mug shows nothing. Because the
        // animation is attached here, stopShuffle detaching it is what allows a later call to
        // attach it again.
        if (mAnimations.get(SHUFFLE) != null) {
            attachChild(mAnimations.get(SHUFFLE));
            mAnimations.get(SHUFFLE).animate();
        }
    }

    public void stopShuffle() {
        detachAnimation(SHUFFLE);
    }

    private void detachAnimation(String pAnimationName) {
        if (mAnimations.get(pAnimationName) != null) {
            mAnimations.get(pAnimationName).detachSelf();
        }
    }
}
