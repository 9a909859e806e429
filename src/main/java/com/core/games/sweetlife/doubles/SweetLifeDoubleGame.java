/*
 * Runs a pick-a-side double-up round in which a bear climbs a tree: the player touches the left or
 * right hive, the bear reacts and the result decides whether it climbs on or falls. getLoaderList
 * reads the background, step limit, tree, score panel and the two hive touch areas from level
 * entities. prepare builds the scene and then, on the update thread, creates the bear, buttons,
 * blinking arrows and score. An accepted touch records the side and plays the bear's touch
 * animation, then passes the choice to the data source and calls turnOnGame. onReady reads the
 * result and plays the bear's result sequence, whose listener either closes the game or climbs for
 * the next step.
 */
package com.core.games.sweetlife.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.interfaces.data.IDoubleDataSource;
import com.core.games.shared.data.RedBlackDoubleDataSource;
import com.core.games.shared.doubles.DoubleGame;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.enums.WinResult;
import com.core.games.sweetlife.listener.OnFinishedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class SweetLifeDoubleGame extends DoubleGame {

    private Tree mTree;
    private Bear mBear;
    private DoubleInfo mDoubleInfo;

    private IDoubleDataSource mDataSource = new RedBlackDoubleDataSource();
    private Area mLeftHiveArea;
    private Area mRightHiveArea;
    private Rectangle mLeftHiveButton;
    private Rectangle mRightHiveButton;
    /**
     * Gate for hive touches. It is set when the scene is built or a climb ends and cleared by the
     * first accepted touch; callback code writes it and the touch handler reads it.
     */
    private volatile boolean isReadyToTouch = false;
    /**
     * Side of the last accepted touch, kept until onReady needs it.
     */
    private Boolean mUserSelectLeft;
    private List<Sprite> mArrowList = new ArrayList<Sprite>(2);

    /**
     * Every 0.5 s flips the first arrow's visibility and copies it to the second so both blink in
     * step; it needs showArrows to have filled both list slots.
     */
    private TimerHandler mArrowTimerHandler = new TimerHandler(0.5f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            Sprite arrowSprite1 = mArrowList.get(0);
            Sprite arrowSprite2 = mArrowList.get(1);
            arrowSprite1.setVisible(!arrowSprite1.isVisible());
            arrowSprite2.setVisible(arrowSprite1.isVisible());
        }
    });

    @Override
    public void reload(SlotActivity pSlotActivity) {
        TextureManager textureManager = pSlotActivity.getTextureManager();
        mBackground.reload(textureManager);
        mTree.reload(textureManager);
        mDoubleInfo.reload(textureManager);
    }

    @Override
    public void hide() {
        super.hide();
        detachChildren();
        // The touch areas are registered on the scene, not on this entity, so they must be removed
        // here or the hidden buttons would still react.
        mScene.unregisterTouchArea(mLeftHiveButton);
        mScene.unregisterTouchArea(mRightHiveButton);
        detachSelf();
    }

    @Override
    public IAdditionGamesDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> list = new ArrayList<EntityLoaderHolder>();
        final String path = GameManager.getInstance().getCurrentPath("double");
        list.add(new EntityLoaderHolder("double", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mBackground = loadTexture(pAttributes, "background");
                // The step limit defaults to 5 when the attribute is absent.
                mMaxSteps = SAXUtils.getIntAttribute(pAttributes, "maxSteps", 5);
            }
        }));

        list.add(new EntityLoaderHolder("tree", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes attr) {
                mTree = new Tree(attr, path, mActivity.getComponentFactory());
            }
        }));

        list.add(new EntityLoaderHolder("doubleInfo", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes attr) {
                mDoubleInfo = new DoubleInfo(attr, path);
            }
        }));

        list.add(new EntityLoaderHolder("button", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                loadButton(pAttributes);
            }
        }));

        return list;
    }

    /**
     * An area is kept only for the names leftHive and rightHive; other button names are ignored.
     */
    private void loadButton(Attributes attr) {
        String name = SAXUtils.getAttribute(attr, "name", "");
        Area area = new Area(attr);
        if ("leftHive".equals(name)) {
            mLeftHiveArea = area;
        } else if ("rightHive".equals(name)) {
            mRightHiveArea = area;
        }
    }

    @Override
    protected void prepare() {
        detachChildren();

        VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();
        attachChild(mBackground.getSprite(vertexManager));
        mTree.prepare(mActivity.getVertexBufferObjectManager());
        attachChild(mTree);
        mTree.init(20f);

        // The rest runs on the update thread, and isReadyToTouch is set last so touches are
        // ignored until the bear, buttons, arrows and score exist.
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                createBear();
                // Re-sorts children by z-index now that the bear is attached.
                sortChildren();
                mDoubleInfo.prepare(mActivity.getVertexBufferObjectManager());
                mDoubleInfo.setX(255);
                mDoubleInfo.setY(10);
                attachChild(mDoubleInfo);

                mLeftHiveButton = createButton(mLeftHiveArea, true);
                mRightHiveButton = createButton(mRightHiveArea, false);

                showArrows();
                showDoubleInfo(getDataSource().getTotalPrize());

                bringBottomPanelToTop();
                isReadyToTouch = true;
            }
        });
    }

    private Rectangle createButton(Area area, final boolean isLeft) {
        Rectangle button = new Rectangle(area.getX(), area.getY(),
                area.getWidth(), area.getHeight(),
                mActivity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                LogUtil.d(SweetLifeDoubleGame.this, "isReady=" + isReadyToTouch + " isLeft=" + isLeft);
                // The flag is cleared before anything else so a second touch during the bear
                // animation is ignored; the touch is consumed either way.
                if (isReadyToTouch) {
                    isReadyToTouch = false;
                    blockScreen();
                    onUserTouch(isLeft);
                }
                return true;
            }
        };
        // Fully transparent, so the rectangle only catches touches.
        button.setAlpha(0.0f);
        mScene.registerTouchArea(button);
        return button;
    }

    private void onUserTouch(final boolean isLeft) {
        hideArrows();
        hideDoubleInfo();
        mUserSelectLeft = isLeft;
        mBear.touchAction(isLeft, new AnimationAdapter() {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                playSound("touch");
            }

            @Override
            public void onAnimationFinished(AnimatedSprite animatedSprite) {
                // Left maps to index 1 and right to 0, and the choice reaches the data source only
                // after the touch animation ends.
                mDataSource.setSelectedIndex(isLeft ? 1 : 0);
                mDataSource.turnOnGame();
            }
        });
    }


    private void bringBottomPanelToTop() {
        // Z-index 100 plus a sort of the parent keeps the bottom panel drawn above the game.
        mActivity.getBottomBackground().setZIndex(100);
        mActivity.getBottomBackground().getParent().sortChildren();
    }

    private void createBear() {
        mBear = new Bear(this, mActivity);
        mBear.setX(181);
        mBear.setY(75);
        attachChild(mBear);
    }


    @Override
    protected void handleResult() {

    }

    @Override
    public void onReady() {
        // Both values come from earlier state: the data source's result and the side stored by
        // onUserTouch.
        boolean isWin = isWin();
        boolean isLeft = isLeft();
        if (!isWin) {
            playSound("bees");
            showLoseHive(isLeft);
        } else {
            playSound("win");
            mOnGameListener.onWin(getDataSource().getTotalPrize());
        }

        if (isLeft) {
            mBear.resultLeftAction(isWin, createResultListener(isWin));
        } else {
            mBear.resultRightAction(isWin, createResultListener(isWin));
        }
    }

    private void showLoseHive(boolean isLeft) {
        try {
            SlotAnimation loseHive = createAnimationForName("tree_hive_lose");
            loseHive.setY(128);
            loseHive.setX(isLeft ? 170 : 390);

            // Detaching the bear and attaching it again after the hive keeps the bear drawn above
            // the hive.
            detachChild(mBear);
            attachChild(loseHive);
            attachChild(mBear);

            // Twenty 150 ms frames, 3 s in all: frames 0 to 10 once, then 8, 9, 10 three more
            // times.
            loseHive.animate(buildDelay(20, 150), new int[]{
                    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10
            });
        } catch (AnimationNotFoundException e) {
            LogUtil.e("Animation not found:", e);
        } catch (IOException e) {
            LogUtil.e("File not found:", e);
        }
    }

    private long[] buildDelay(int size, long delay) {
        long[] delays = new long[size];
        Arrays.fill(delays, delay);
        return delays;
    }

    private OnFinishedListener createResultListener(final boolean isWin) {
        return new OnFinishedListener() {
            @Override
            public void onFinished() {
                if (isWin) {
                    LogUtil.d(SweetLifeDoubleGame.this, "gameStep=" + mDataSource.getStep() + " maxSteps=" + mMaxSteps);
                    // A win on the last step (getStep equal to mMaxSteps, 5 by default) closes as
                    // a win, and earlier wins climb for another round.
                    if (mDataSource.getStep() == mMaxSteps) {
                        unblockScreen();
                        mOnGameListener.onClose(true, SweetLifeDoubleGame.this);
                    } else {
                        moveUp();
                    }
                } else {
                    unblockScreen();
                    mOnGameListener.onClose(false, SweetLifeDoubleGame.this);
                }
            }
        };
    }

    @Override
    public void onFail(Throwable pThrowable) {
        ((MainField) mParent).onFail(null, pThrowable);
        unblockScreen();
    }

    private void moveUp() {
        // The screen stays blocked while the tree scrolls and the bear climbs; touches resume only
        // in the climb's finished callback.
        blockScreen();
        mTree.moveDown(3, 189);
        mBear.moveUpAction(new OnFinishedListener() {
            @Override
            public void onFinished() {
                isReadyToTouch = true;
                unblockScreen();
                showArrows();
                showDoubleInfo(getDataSource().getTotalPrize());
            }
        });
    }

    private void showDoubleInfo(double score) {
        mDoubleInfo.onScoreChange(score, mActivity.getVertexBufferObjectManager());
        mDoubleInfo.setVisible(true);
    }

    private void hideDoubleInfo() {
        mDoubleInfo.setVisible(false);
    }

    private void showArrows() {
        SpriteInfo arrowLeftInfo = getSpriteInfo("arrow_left");
        SpriteInfo arrowRightInfo = getSpriteInfo("arrow_right");

        // The list is rebuilt each time so the blink timer toggles the newest pair of arrows.
        mArrowList.clear();
        mArrowList.add(createAndShowImage(arrowLeftInfo));
        mArrowList.add(createAndShowImage(arrowRightInfo));
        registerUpdateHandler(mArrowTimerHandler);
    }

    private void hideArrows() {
        // Stops the blink before the arrows are detached.
        unregisterUpdateHandler(mArrowTimerHandler);
        mArrowList.get(0).detachSelf();
        mArrowList.get(1).detachSelf();
    }

    private void playSound(String soundName) {
        mActivity.getSoundHolder().playEvent(soundName);
    }

    private boolean isLeft() {
        // Unboxes the side stored by onUserTouch.
        return mUserSelectLeft;
    }

    private boolean isWin() {
        // Any result other than WinResult.Win counts as a loss.
        return mDataSource.getWinResult().equals(WinResult.Win);
    }
}
