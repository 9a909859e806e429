/*
 * Runs a free-spins bonus round over the slot screen: prepare builds a main field the size of the
 * activity's field, a background sprite and an invisible welcome touch area, then fades the game
 * in. A tap or spin click starts the round, and each spin waits on a timer, clears the data
 * source, starts the field spinning and asks the data source for the next result. When
 * onRollsStopped is called it reports the win and either shows the winning lines or calls
 * spinOrExit, which adds to the total and then either schedules another spin or shows a result
 * board and closes after a delay. mUserStartedBonus is the shared flag that decides whether
 * prepare resumes spinning or shows the welcome screen. Subclasses supply the data source, field,
 * font and onSpin hook.
 */
package com.core.games.shared.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.shared.data.FreeSpinDataSource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public abstract class FreeSpinsBonusGame extends BonusGame {

    protected MainField mMainField;

    /**
     * Spins granted per trigger, read from the "spins" attribute (default 10); seeds
     * mTotalSpinCount in prepare and is added again by addBonusSpins.
     */
    protected int mSpinsPerBonus;
    protected int mTotalSpinCount;
    /**
     * Counted up in onReady and reset to 0 only when prepare starts a fresh bonus; it numbers the
     * spin message and the result board.
     */
    protected int mSpinCount;
    protected int mStartDelay;

    protected Area mWelcomeArea;
    protected Rectangle mWelcomeScreen;

    /**
     * Sum of every spin's win, added in spinOrExit; closing reports whether it is above zero.
     */
    protected double mTotalWinScore;
    protected IFont mFont;

    protected final String SOUND_EVENT_END_BONUS = "endbonus";
    protected Sprite mBackgroundSprite;

    /**
     * TimerHandler durations, in seconds.
     */
    private final float AUTOMATIC_SPIN_DELAY = 1;
    private final float AUTOMATIC_RESTART_DELAY = 1;
    protected final float AUTOMATIC_CLOSE_DELAY = 4;
    protected final List<TextureHolder> mTextures = new ArrayList<TextureHolder>();
    protected final FreeSpinDataSource mDataSource;
    /**
     * Set on the first spin click and cleared only in hide, so a later prepare resumes spinning
     * instead of showing the welcome screen.
     */
    protected boolean mUserStartedBonus;




    public List<TextureHolder> getTextures()
    {
        return mTextures;
    }

    public FreeSpinsBonusGame() {
        super();
        // Runs inside the base constructor, so a subclass's createDataSource runs before that
        // subclass's own field initializers.
        mDataSource = createDataSource();
        mUserStartedBonus = false;
    }

    protected abstract FreeSpinDataSource createDataSource();

    public SlotActivity getActivity() {
        return this.mActivity;
    }

    public MainField getMainField() {
        return this.mMainField;
    }

    /**
     * The reported win is free scores plus total prize; spinOrExit is called here only when there
     * are no winning lines to show.
     */
    public void onRollsStopped() {
        mOnGameListener.onWin(mDataSource.getFreeScores() + mDataSource.getTotalPrize());
        if (!mDataSource.getWinningData().isEmpty()) {
            mMainField.generateWinningElements(mDataSource.getWinningData());
            mMainField.showWinningData(0.3f, false);
        } else {
            spinOrExit();
        }
    }

    @Override
    public int getStartDelay() {
        return mStartDelay;
    }

    @Override
    public IAdditionGamesDataSource getDataSource() {
        return this.mDataSource;
    }

    /**
     * Shows again the winning layer that prepare hid, and clears the started flag so the next
     * prepare shows the welcome screen.
     */
    @Override
    public void hide() {
        super.hide();
        MainField scene = mActivity.getMainField();
        scene.setWinningLayerVisible(true);
        mUserStartedBonus = false;
        detachChildren();
        detachSelf();
    }

    @Override
    public void onFail(Throwable pThrowable) {
        super.onFail(pThrowable);
        mOnGameListener.onFail(pThrowable);
    }

    /**
     * Puts the new result on the field and counts it as one more spin.
     */
    @Override
    public void onReady() {
        mMainField.fill(mDataSource.getData());
        mSpinCount++;
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> list = new ArrayList<EntityLoaderHolder>();
        // "bonus" sets the background, the start delay (default 5000) and the spins per bonus.
        list.add(new EntityLoaderHolder("bonus", new IEntityLoader() {
            @Override
            public void onLoadEntity(String name, Attributes pAttributes) {
                mBackground = loadTexture(pAttributes, "background");
                mStartDelay = SAXUtils.getIntAttribute(pAttributes, "startDelay", 5000);
                mSpinsPerBonus = SAXUtils.getIntAttribute(pAttributes, "spins", 10);
            }
        }));

        list.add(new EntityLoaderHolder("welcomeArea", new IEntityLoader() {
            @Override
            public void onLoadEntity(String name, Attributes pAttributes) {
                mWelcomeArea = new Area(new Coordinate(pAttributes), new Dimensions(pAttributes));
            }
        }));

        // Each "texture" element appends one more holder, so the list keeps every one in document
        // order.
        list.add(new EntityLoaderHolder("texture", new IEntityLoader() {
            @Override
            public void onLoadEntity(String name, Attributes attributes) {
                GameManager manager = GameManager.getInstance();
                TextureHolder texture = new TextureHolder(attributes, manager.getCurrentPath(null), "file", true);
                mTextures.add(texture);
            }
        }));
        return list;
    }

    /**
     * Reloads the background and each texture into the given activity's texture manager, then
     * resets the data source with freshly loaded data.
     */
    @Override
    public void reload(final SlotActivity activity) {
        final TextureManager manager = activity.getTextureManager();
        mBackground.reload(manager);
        for (TextureHolder texture : mTextures) {
            texture.reload(manager);
        }
        mDataSource.reset(mGameHolder, activity.loadData());
    }

    @Override
    protected void prepare() {
        setAlpha(0.0f);
        detachChildren();
        // Reset on every prepare, including a resumed bonus, so spins added earlier by
        // addBonusSpins are not kept.
        mTotalSpinCount = mSpinsPerBonus;
        mFont = createFont();
        MainField scene = mActivity.getMainField();
        scene.setWinningLayerVisible(false);
        // Field placed at the origin with the same size as the activity's main field.
        final Area fieldArea = new Area(0, 0, scene.getWidth(), scene.getHeight());
        mMainField = createMainField(fieldArea);
        mMainField.setActiveLines(mDataSource.getLinesNumber());
        mMainField.fill(mDataSource.getData());
        mMainField.setOnMainFieldActionListener(new FreeSpinMainFieldListener(this));
        attachChild(mMainField);
        final VertexBufferObjectManager vertexBufferObjectManager = mActivity.getVertexBufferObjectManager();
        mBackgroundSprite = mBackground.getSprite(vertexBufferObjectManager);
        attachChild(mBackgroundSprite);
        createWelcomeRectangle();
        onPrepare();
        // Fades from alpha 0 to 1 over one second.
        this.registerEntityModifier(new AlphaModifier(1.0f, 0.0f, 1.0f));

        // A bonus already started by the user resumes spinning on its own
        if (mUserStartedBonus) {
            this.registerUpdateHandler(new TimerHandler(AUTOMATIC_SPIN_DELAY, false, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    onFirstRestartSpin();
                }
            }));
        } else {
            // Fresh bonus: counters start over and the game waits for a tap.
            mSpinCount = 0;
            mTotalWinScore = 0.0;
            onWelcomeScreen();
        }
    }

    protected abstract MainField createMainField(Area area);

    protected abstract IFont createFont();

    @Override
    public boolean isSpinButtonEnabled() {
        return !mUserStartedBonus;
    }

    @Override
    public void onSpinClick() {
        // Guards against repeated clicks or taps once the round has started.
        if (!mUserStartedBonus) {
            mOnGameListener.onStartPick();
            mUserStartedBonus = true;
            ComponentFactory.detachAndDisposeEntity(mBackgroundSprite);
            mBackgroundSprite = null;
            onUserStart();
            doSpin();
        }
    }

    /**
     * One-shot timer that unregisters itself after one second; with two spins counted and 10 in
     * total the message reads "Free spin 3 of 10".
     */
    protected void doSpin() {
        this.registerUpdateHandler(new TimerHandler(AUTOMATIC_SPIN_DELAY, false, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                unregisterUpdateHandler(pTimerHandler);
                // The previous result is cleared before the field spins and the next game is
                // requested.
                mDataSource.clear();
                mMainField.startSpin();
                mOnGameListener.setMessage(MessageFormat.format("Free spin {0} of {1}", mSpinCount + 1, mTotalSpinCount));
                mDataSource.turnOnGame();
            }
        }));
    }

    /**
     * With free scores 2.5 and a prize of 0, the total grows by 2.5; onSpin runs before the
     * last-spin check.
     */
    public void spinOrExit() {
        double win = mDataSource.getFreeScores() + mDataSource.getTotalPrize();
        mTotalWinScore += win;
        onSpin();

        // The data source decides the end: the last spin plays the end sound and shows the result
        // board, while any other spin schedules the next one.
        if (mDataSource.isLast()) {
            mActivity.getSoundHolder().playSingleEvent(SOUND_EVENT_END_BONUS);
            onShowResult();
        } else {
            doSpin();
        }
    }

    protected abstract void onSpin();

    public void showNextWinningData(boolean allWinningElementsIsInfinite) {
        mMainField.showWinningData(mGameHolder.getLinesHolder().getTimerRate(), allWinningElementsIsInfinite);
    }

    /**
     * With 10 spins per bonus, a total of 10 becomes 20.
     */
    public void addBonusSpins() {
        mTotalSpinCount += mSpinsPerBonus;
    }


    protected void onShowResult() {
        Sprite spr = createAndShowImageForName("board");
        // Centered text such as "10 FREE GAMES PLAYED" with the formatted total win below it.
        Text messageLabel = new Text(0, 0, mFont, MessageFormat.format("{0} FREE GAMES PLAYED\nTOTAL WIN {1}", mSpinCount, StringUtil.formatMoney(mTotalWinScore, false)), new TextOptions(HorizontalAlign.CENTER),
                mActivity.getVertexBufferObjectManager());
        spr.attachChild(messageLabel);
        PositionUtil.alignWithParent(messageLabel, HorizontalAlignment.Center, VerticalAlignment.Middle);
        scheduleClose(AUTOMATIC_CLOSE_DELAY);
    }

    protected void scheduleClose(float duration) {
        this.registerUpdateHandler(new TimerHandler(duration, false, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // The first argument is true only if the bonus won anything.
                mOnGameListener.onClose(mTotalWinScore > 0.0, FreeSpinsBonusGame.this);
            }
        }));
    }

    // Invisible touch area that starts the bonus when tapped
    protected void createWelcomeRectangle() {
        final VertexBufferObjectManager vertexBufferObjectManager = mActivity.getVertexBufferObjectManager();
        // Bounds come from the "welcomeArea" element, which must be loaded before prepare runs.
        mWelcomeScreen = new Rectangle(mWelcomeArea.getX(), mWelcomeArea.getY(), mWelcomeArea.getWidth(), mWelcomeArea.getHeight(), vertexBufferObjectManager) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (!mUserStartedBonus) {
                    // Only a touch-up starts the bonus; every touch is consumed by returning true.
                    if (pSceneTouchEvent.isActionUp()) {
                        mScene.unregisterTouchArea(this);
                        onSpinClick();
                    }
                }
                return true;
            }
        };
        // Fully transparent, yet it still takes touches once registered.
        mWelcomeScreen.setAlpha(0);
    }

    protected void onWelcomeScreen() {
        mScene.registerTouchArea(mWelcomeScreen);
        attachChild(mWelcomeScreen);
    }


    /**
     * Removes and disposes the welcome area; prepare creates a new one each time.
     */
    protected void onUserStart() {
        mScene.unregisterTouchArea(mWelcomeScreen);
        ComponentFactory.detachAndDisposeEntity(mWelcomeScreen);
        mWelcomeScreen = null;

    }

    /**
     * Hook for a resumed bonus; by default it just schedules a spin.
     */
    protected void onFirstRestartSpin() {
        doSpin();
    }

    protected void onPrepare() {
        // Reports the main game's total prize before the bonus begins.
        mOnGameListener.onPrepareBonus(mGameHolder.getDataSource().getTotalPrize());
    }
}
