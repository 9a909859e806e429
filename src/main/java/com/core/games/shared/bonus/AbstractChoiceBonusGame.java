/*
 * Runs a pick-a-door bonus screen built from level XML. Level loading collects door entries and
 * the root tag's background and start delay. prepare() then attaches the background and one lock
 * animation per door, and registers each lock as a touch area. A tap marks that door opened and
 * stores it as mCurrentDoor, then blocks the screen, calls the subclass's onDoorClick and turns on
 * the data source's game. onReady later unregisters doors and unblocks the screen, either at once
 * or after the win timeout. The image, text and animation helpers all place content at
 * mCurrentDoor, so they need a door to have been clicked first.
 */
package com.core.games.shared.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.listeners.OnGameListener;
import com.core.games.shared.entities.BonusDoor;
import com.core.games.shared.entities.SpriteAnimation;
import com.core.games.shared.entities.SpriteAnimationList;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.entities.SpriteInfoList;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Abstract parent for the safe and door bonus games
 */
public abstract class AbstractChoiceBonusGame extends BonusGame {

    /**
     * The "###" pattern has no grouping separator, so a score of 12500 formats as "12500".
     */
    private static final DecimalFormat sDecimalFormat = new DecimalFormat("###");

    /**
     * Milliseconds from the root tag's startDelay attribute, or DEFAULT_START_DELAY (5000) when
     * the attribute is absent.
     */
    private int mStartDelay;

    /**
     * Door definitions in XML order; prepare() numbers them from 0 in this order, and reset()
     * keeps them so the same doors are rebuilt.
     */
    private final List<BonusDoor> mDoorList = new ArrayList<>();
    /**
     * Doors already picked; the click listener checks it so each door reacts only to its first tap
     * until reset() clears it.
     */
    protected final List<BonusDoor> mOpenedDoorList = new ArrayList<>();
    /**
     * Lock animations created in prepare(), each also registered as a scene touch area; hide() and
     * onReady() unregister them.
     */
    protected final List<SlotAnimation> mDoorAnimationList = new ArrayList<>();

    /**
     * Null until the first tap, so every *AtDoor helper must run after a door click.
     */
    protected BonusDoor mCurrentDoor;
    /**
     * Set only for doors that are not animated, so the subclass can still act on the tapped lock
     * instead of it being disposed.
     */
    protected SlotAnimation mCurrentDoorAnimation;

    protected Sprite mBackgroundSprite;

    /**
     * While true, prepare() first reports the main game's total prize to the listener.
     */
    protected boolean mNeedPrepareBonus = true;

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> list = new ArrayList<>();

        list.add(new EntityLoaderHolder(getBonusDoorTagName(), new IEntityLoader() {
            @Override
            public void onLoadEntity(String rawEntityName, Attributes attributes) {
                getAnimationList().add(new BonusDoor(attributes));
            }
        }));
        
        list.add(new EntityLoaderHolder(getRootTagName(), new IEntityLoader() {
            @Override
            public void onLoadEntity(String rawEntityName, Attributes attributes) {
                mBackground = loadTexture(attributes, "background");
                mStartDelay = SAXUtils.getIntAttribute(attributes, "startDelay", DEFAULT_START_DELAY);
            }
        }));

        return list;
    }

    /**
     * Seconds that unblockWithTimeout waits after a winning safe pick; subclasses may override.
     */
    protected float getTimeoutWin() {
        return 2.5f;
    }

    @Override
    public void reload(SlotActivity activity) {
        // Re-uploads the background texture; BonusGame.loadSettings calls this after parsing a
        // settings file.
        mBackground.reload(activity.getTextureManager());
    }

    @Override
    protected void prepare() {
        // Starts transparent and drops the children of any earlier prepare() so sprites are not
        // stacked twice.
        setAlpha(0);
        detachChildren();

        if (mNeedPrepareBonus) {
            mOnGameListener.onPrepareBonus(mGameHolder.getDataSource().getTotalPrize());
        }
        ComponentFactory factory = mActivity.getComponentFactory();
        VertexBufferObjectManager vboManager = mActivity.getVertexBufferObjectManager();
        mBackgroundSprite = mBackground.getSprite(vboManager);
        attachChild(mBackgroundSprite);

        // The current game's id selects where the door lock animations are loaded from.
        String gameName = GameManager.getInstance().getCurrentHolder().getId();
        int index = 0;
        for (BonusDoor bonusDoor : getAnimationList()) {
            bonusDoor.setIndex(index++);

            SlotAnimation doorAnimation = null;
            // On either exception the error goes to onFail, doorAnimation stays null and this door
            // is skipped while the loop goes on.
            try {
                doorAnimation = factory.createAnimation(bonusDoor.getX(), bonusDoor.getY(), gameName, bonusDoor.getLockAnimation());
            } catch (AnimationNotFoundException e) {
                LogUtil.e(this, "!!!ERROR!!!", e);
                onFail(e);
            } catch (IOException e) {
                LogUtil.e(this, "!!!!!ERROR!!!!!", e);
                onFail(e);
            }

            if (doorAnimation != null) {
                final SlotAnimation finalDoorAnimation = doorAnimation;
                attachChild(finalDoorAnimation);

                // Read once per door: safe games return true and door games false, and the same
                // flag later decides in the click listener whether the lock is disposed or kept.
                final boolean shouldAnimateDoor = shouldAnimateDoor();
                if (shouldAnimateDoor) {
                    finalDoorAnimation.animate();
                }
                
                    finalDoorAnimation.setListener(getOnDoorClickListener(bonusDoor, shouldAnimateDoor, finalDoorAnimation));

                // Adding the animation also registers it as a touch area, which is what lets the
                // listener receive taps.
                addDoorAnimation(finalDoorAnimation);
            }
        }
    }

    protected ButtonSprite.OnClickListener getOnDoorClickListener(final BonusDoor bonusDoor, final boolean shouldAnimateDoor, final SlotAnimation finalDoorAnimation) {

        return new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY) {
                // Taps on a door already in the opened list are ignored.
                if (!isDoorOpen(bonusDoor)) {
                    addOpenDoor(bonusDoor);
                    mCurrentDoor = bonusDoor;

                    if (shouldAnimateDoor) {
                        // An animated lock is removed and disposed on pick; a static lock stays on
                        // screen as mCurrentDoorAnimation.
                        ComponentFactory.detachAndDisposeEntity(finalDoorAnimation);
                    } else {
                        mCurrentDoorAnimation = finalDoorAnimation;
                    }

                    // Blocked before the subclass reacts; onReady() or unblockWithTimeout()
                    // unblocks it later.
                    blockScreen();

                    onDoorClick();

                    getDataSource().turnOnGame();
                }
            }
        };
    }

    @Override
    public void reset() {
        // Clears picks, lock animations and data source state, but not the parsed door
        // definitions.
        super.reset();
        mOpenedDoorList.clear();
        mDoorAnimationList.clear();
        getDataSource().reset();
    }

    @Override
    public void hide() {
        super.hide();
        // Touch areas are unregistered before detaching so the scene stops dispatching taps to
        // removed locks.
        for (SlotAnimation slotAnimation : mDoorAnimationList) {
            mScene.unregisterTouchArea(slotAnimation);
            slotAnimation.detachSelf();
        }
        detachChildren();
        detachSelf();
    }

    @Override
    public int getStartDelay() {
        return mStartDelay;
    }

    @Override
    public void onReady() {
        // Safe game on a loss: all doors unregistered and the screen unblocked. Safe game on a
        // win: doors stay registered and the screen unblocks after getTimeoutWin() seconds,
        // allowing another pick. Door game: all doors unregistered and the screen unblocked.
        if (this instanceof AbstractSafeBonusGame) {
            if (getDataSource().getWinResult().equals(WinResult.Lose)) {
                if (!mDoorAnimationList.isEmpty()) {
                    for (SlotAnimation door : mDoorAnimationList) {
                        mScene.unregisterTouchArea(door);
                        unblockScreen();
                    }
                } else {
                    unblockScreen();
                }
            } else {
                blockScreen();
                unblockWithTimeout();
            }
        } else if (this instanceof AbstractDoorBonusGame) {
            for (SlotAnimation door : mDoorAnimationList) {
                mScene.unregisterTouchArea(door);
            }
            unblockScreen();
        }
    }

    /**
     * Unblocks the screen once the win timeout has passed
     */
    protected void unblockWithTimeout() {
        // The timer fires once after getTimeoutWin() seconds, 2.5 unless overridden.
        registerUpdateHandler(new TimerHandler(getTimeoutWin(), new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                unblockScreen();
            }
        }));
    }

    @Override
    public void onFail(Throwable e) {
        // A failure goes to both the base game and the game listener.
        super.onFail(e);
        mOnGameListener.onFail(e);
    }

    /**
     * Returns the live list, which the door loader appends to directly.
     */
    protected List<BonusDoor> getAnimationList() {
        return mDoorList;
    }

    protected boolean isDoorOpen(BonusDoor door) {
        return mOpenedDoorList.contains(door);
    }

    protected void addOpenDoor(BonusDoor bonusDoor) {
        mOpenedDoorList.add(bonusDoor);
    }

    /**
     * Registering the touch area makes the animation tappable.
     */
    protected void addDoorAnimation(SlotAnimation animation) {
        mDoorAnimationList.add(animation);
        mScene.registerTouchArea(animation);
    }
    
    //Image routines:

    protected Sprite createAndShowImageAtDoor(SpriteInfo info) {
        // Attaches the image to this bonus game itself.
        return createAndShowImageAtDoor(info, this);
    }

    protected Sprite createAndShowImageAtDoorForName(String imageName) {
        return createAndShowImageAtDoor(getSpriteInfo(imageName));
    }

    protected Sprite createAndShowImageAtDoor(SpriteInfo info, IEntity parent) {
        return createAndShowImage(info, parent, mCurrentDoor.getCoordinate());
    }

    protected Sprite createAndShowImageAtDoorForName(String imageName, IEntity parent) {
        return createAndShowImageAtDoor(getSpriteInfo(imageName), parent);
    }

    protected Sprite createAndShowRandomListImageAtDoor(String imageName) {
        SpriteInfoList list = getSpriteInfoList(imageName);
        // mRandom picks one entry of the named list on each call.
        return createAndShowImageAtDoor(list.getRandomInfo(mRandom));
    }

    //Text routines:

    protected Text createTextAtDoor(SpriteInfo info, String text) {
        // Door position plus the info's shift: a door at (100, 200) with shift (10, -5) puts the
        // text at (110, 195).
        return createText(mCurrentDoor.getX() + info.getShiftX(), mCurrentDoor.getY() + info.getShiftY(), text);
    }

    protected Text createTextAtBackground(SpriteInfo info, String text) {
        // The shift alone is the position, with no door offset.
        return createText(info.getShiftX(), info.getShiftY(), text);
    }

    private Text createText(float x, float y, String text) {
        // -256 is opaque yellow (0xFFFFFF00)
        Text countText = mActivity.getComponentFactory().createText(20, -256, text);
        countText.setPosition(x, y);

        return countText;
    }

    protected void createAndShowScoreAtDoorForName(String scoreName, int score) {
        // Zero or negative scores attach nothing.
        if (score > 0) {
            attachChild(createTextAtDoor(getSpriteInfo(scoreName), sDecimalFormat.format(score)));
        }
    }

    protected Text createScore(int score, Coordinate coordinate) {
        // Returns null for zero or negative scores, so callers must check before attaching.
        if (score > 0) {
            return createText(coordinate.getX(), coordinate.getY(), sDecimalFormat.format(score));
        }
        return null;
    }

    //Animation routines:

    protected SlotAnimation createAnimationAtDoor(final SpriteAnimation info) throws AnimationNotFoundException, IOException {
        return createAnimation(info, mCurrentDoor.getCoordinate());
    }

    protected SlotAnimation createAnimationAtDoorForName(final String animationName) throws AnimationNotFoundException, IOException {
        return createAnimationAtDoor(getSpriteAnimation(animationName));
    }

    protected SlotAnimation showAnimationAtDoor(final SpriteAnimation info, final AnimatedSprite.IAnimationListener listener) throws AnimationNotFoundException, IOException {
        // The animation is created at the clicked door, then shown with the listener; it is
        // returned so the caller keeps a handle.
        SlotAnimation animation = createAnimationAtDoor(info);
        showAnimation(animation, listener);
        
        return animation;
    }

    protected SlotAnimation showAnimationAtDoorForName(String animationName, AnimatedSprite.IAnimationListener listener) throws AnimationNotFoundException, IOException {
        return showAnimationAtDoorForName(animationName, this, listener);
    }

    protected SlotAnimation showAnimationAtDoorForName(String animationName, IEntity parentToAttach, AnimatedSprite.IAnimationListener listener) throws AnimationNotFoundException, IOException {
        SlotAnimation animation = createAnimationAtDoorForName(animationName);
        showAnimation(animation, parentToAttach, listener);
        
        return animation;
    }

    /**
     * Either exception goes to the given listener, not to this game's onFail, and null is
     * returned.
     */
    protected SlotAnimation showAnimationAtDoorForNameOrFail(String animationName, IEntity parentToAttach, AnimatedSprite.IAnimationListener listener, OnGameListener onGameListener) {
        SlotAnimation animation = null;
        try {
            animation = showAnimationAtDoorForName(animationName, parentToAttach, listener);
        } catch (AnimationNotFoundException e) {
            onGameListener.onFail(e);
        } catch (IOException e) {
            onGameListener.onFail(e);
        }
        
        return animation;
    }

    protected SlotAnimation showAnimationAtDoorForNameOrFail(String animationName, AnimatedSprite.IAnimationListener listener, OnGameListener onGameListener) {        
        return showAnimationAtDoorForNameOrFail(animationName, this, listener, onGameListener);
    }

    protected SlotAnimation createRandomListAnimationAtDoor(String animationName) throws AnimationNotFoundException, IOException {
        SpriteAnimationList list = getSpriteAnimationList(animationName);
        // One animation from the named list is picked at random via mRandom.
        return createAnimationAtDoor(list.getRandomAnimation(mRandom));
    }

    protected SlotAnimation showRandomListAnimationAtDoor(String animationName, AnimatedSprite.IAnimationListener listener) throws AnimationNotFoundException, IOException {
        SpriteAnimationList list = getSpriteAnimationList(animationName);
        return showAnimationAtDoor(list.getRandomAnimation(mRandom), listener);
    }

    /**
     * XML tag names the two loaders in getLoaderList match on.
     */
    protected abstract String getBonusDoorTagName();
    protected abstract String getRootTagName();

    /**
     * Called after the tapped door is marked opened and the screen is blocked, before the data
     * source's game is turned on.
     */
    protected abstract void onDoorClick();
    protected abstract boolean shouldAnimateDoor();
}
