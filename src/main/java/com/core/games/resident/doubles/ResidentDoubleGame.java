/*
 * Extends the five-card double game with a character animation that follows the round: a choice
 * animation plays while the player picks, and once all cards are shown it is replaced by one of
 * three outcome animations, chosen from the data source's win result. All four animations are
 * created in show before it delegates to the parent's show, so prepare, onReady and showAll find
 * them already built. They all share the parent's mAnimationLayer and are detached before being
 * reattached, so only one of them sits on the layer at a time.
 */
package com.core.games.resident.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.listeners.OnGameListener;
import com.core.games.shared.doubles.FiveCardsDoubleGame;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;

public class ResidentDoubleGame extends FiveCardsDoubleGame {

    private SlotAnimation mChoice;
    private SlotAnimation mWin;
    private SlotAnimation mLose;
    private SlotAnimation mForward;

    @Override
    public void show(Scene mainScene, IEntity parentLayer, ISlotsDataSource dataSource,
                     SlotActivity activity, OnGameListener onGameListener) {

        try {
            ComponentFactory componentFactory = activity.getComponentFactory();
            String holderId = GameManager.getInstance().getCurrentHolder().getId();

            // All four share the position 210 by 207, so each outcome animation appears exactly
            // where the choice animation stood.
            mChoice = componentFactory.createAnimation(210f, 207f, holderId, "choice");
            mWin = componentFactory.createAnimation(210f, 207f, holderId, "soldierOk");
            mLose = componentFactory.createAnimation(210f, 207f, holderId, "soldierFacepalm");
            mForward = componentFactory.createAnimation(210f, 207f, holderId, "soldierArm");
        } catch (AnimationNotFoundException e) {
            onFail(e);
        } catch (IOException e) {
            onFail(e);
        }

        super.show(mainScene, parentLayer, dataSource, activity, onGameListener);
    }

    @Override
    protected void prepare() {
        super.prepare();

        // Clears any outcome animation left on screen from the previous round before the choice
        // animation starts again.
        if (mWin.hasParent()) mWin.detachSelf();
        if (mLose.hasParent()) mLose.detachSelf();
        if (mForward.hasParent()) mForward.detachSelf();

        if(mChoice.hasParent()) mChoice.detachSelf();

        mAnimationLayer.attachChild(mChoice);
        mChoice.animate();
    }

    @Override
    public void onReady() {
        super.onReady();
        // Stops the choice animation without detaching it; it stays visible until showAll removes
        // it.
        mChoice.stopAnimation();
    }

    @Override
    protected void showAll() {
        super.showAll();

        mChoice.detachSelf();
        // A result matching none of Forward, Lose or Win attaches nothing, leaving the layer empty
        // after the choice animation is removed.
        switch (getDataSource().getWinResult()) {
            case Forward: attachToAnimationLayer(mForward);
                break;
            case Lose: attachToAnimationLayer(mLose);
                break;
            case Win: attachToAnimationLayer(mWin);
                break;
        }
    }

    private void attachToAnimationLayer(SlotAnimation animation) {
        if(animation != null) {
            if (animation.hasParent()) animation.detachSelf();

            if(mAnimationLayer != null) {
                mAnimationLayer.attachChild(animation);
                animation.animate();
            }
        }
    }
}
