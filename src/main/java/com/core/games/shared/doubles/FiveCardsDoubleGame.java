/*
 * Runs a card double-up round: a dealer card is shown face up and the player taps one of four
 * face-down slots. getLoaderList maps level XML elements to textures and layout fields, and reload
 * re-binds those textures. prepare builds each round: background, step indicator, dealer card and
 * four invisible touch rectangles. A tap records the choice in the data source. onReady then
 * reveals the picked card and, 0.25 s later, showAll reveals the rest. After another second
 * handleResult either starts the next round, wins and closes, or loses and closes.
 */
package com.core.games.shared.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameManager;
import com.core.engine.loader.entities.CardStructure;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.holders.CardsTextureHolder;
import com.core.engine.utils.holders.SeparateTextureListHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.holders.TextureListHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;
import com.core.games.interfaces.data.IDoubleDataSource;
import com.core.games.shared.data.FiveCardsDoubleDataSource;
import com.core.games.shared.enums.WinResult;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class FiveCardsDoubleGame extends DoubleGame {
    protected Coordinate mStartCoordinate;
    /**
     * The pick marker's y position, taken from the "pick" element.
     */
    private int mPickY;
    /**
     * Horizontal spacing between the four touch areas. The first area sits at (mRiskX, mRiskY).
     */
    private int mStep;
    private int mRiskX;
    private int mRiskY;

    protected CardStructure mCardStructure;
    protected TextureHolder mCard;
    protected TextureHolder mJoker;
    protected SeparateTextureListHolder mImages;
    protected TextureHolder mDealer;
    protected TextureListHolder mSteps;
    protected Coordinate mStepCoordinate;
    protected Dimensions mDimensions;
    protected TextureHolder mPick;
    protected final List<Rectangle> mCardAreas = new ArrayList<>();
    protected IEntity mAnimationLayer;
    /**
     * Zero-based index of the tapped area, written by the touch handler and read by onReady and
     * showAll.
     */
    private int mPickedIndex;
    protected IDoubleDataSource mDataSource;

    public FiveCardsDoubleGame() {
        mDataSource = new FiveCardsDoubleDataSource();
    }

    /**
     * Starts 0.25 s after onReady, so the picked card is seen alone before the others appear.
     */
    private TimerHandler mShowAllTimerHandler = new TimerHandler(0.25f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            // Fire only once, then reveal the remaining cards on the update thread.
            mParent.unregisterUpdateHandler(mShowAllTimerHandler);
            mActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    showAll();
                }

            });
        }
    });

    @Override
    public void onReady() {
        if (mDataSource.getWinResult() == WinResult.Lose) {
            for (Rectangle rectangle : mCardAreas) {
                mScene.unregisterTouchArea(rectangle);
            }
        }

        // Reveals the picked field card inside its touch rectangle.
        showCard(mPickedIndex);

        mParent.registerUpdateHandler(mShowAllTimerHandler);
    }

    @Override
    public void onFail(Throwable throwable) {
        ((MainField)mParent).onFail(null, throwable);
        unblockScreen();
    }

    @Override
    public void load(SlotActivity activity) {
        // Sets up the card texture singleton; showCard later reads it through getInstance.
        CardsTextureHolder.initialize(activity, activity.getTextureManager(), activity.getResources());

        super.load(activity);
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        // Each holder links an XML element name to a callback that stores that element's
        // attributes in fields. reload and prepare use these fields, and only the dealer texture
        // is checked for null.
        List<EntityLoaderHolder> result = new ArrayList<EntityLoaderHolder>();

        result.add(new EntityLoaderHolder("double", new IEntityLoader() {
            @Override
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                mBackground = loadTexture(pAttributes, "background");
                // Without a maxSteps attribute, a win closes the game once the data source step
                // reaches 5.
                mMaxSteps = SAXUtils.getIntAttribute(pAttributes, "maxSteps", 5);
            }
        }));

        result.add(new EntityLoaderHolder("pick", new IEntityLoader() {
            @Override
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                mPick = loadTexture(pAttributes, "texture");
                mPickY = SAXUtils.getIntAttribute(pAttributes, "y", 0);
            }
        }));

        result.add(new EntityLoaderHolder("dealer", new IEntityLoader() {
            @Override
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                mDealer = loadTexture(pAttributes, "texture");
            }
        }));

        result.add(new EntityLoaderHolder("steps", new IEntityLoader() {
            @Override
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                // Since mPath is "double", step textures are read from the "double/steps" folder.
                String texturePath = GameManager.getInstance().getCurrentPath(mPath + "/steps");
                mSteps = new TextureListHolder(pAttributes, texturePath, "");
                mStepCoordinate = new Coordinate(pAttributes);
            }
        }));

        result.add(new EntityLoaderHolder("cards",  new IEntityLoader() {
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                loadCardsInfo(pAttributes);
            }

        }));

        result.add(new EntityLoaderHolder("structure",  new IEntityLoader() {
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                mCardStructure = new CardStructure(pAttributes);;
            }

        }));

        result.add(new EntityLoaderHolder("card",  new IEntityLoader() {
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                mCard = loadTexture(pAttributes, "texture");
            }

        }));

        result.add(new EntityLoaderHolder("joker",  new IEntityLoader() {
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                mJoker = loadTexture(pAttributes, "texture");
            }

        }));

        result.add(new EntityLoaderHolder("pics",  new IEntityLoader() {
            public void onLoadEntity (final String pEntityName, final Attributes pAttributes) {
                String texturePath = GameManager.getInstance().getCurrentPath(mPath);
                mImages = new SeparateTextureListHolder(pAttributes, texturePath, "");
            }

        }));

        return result;
    }

    @Override
    public void reload(SlotActivity activity) {
        TextureManager textureManager = activity.getTextureManager();
        mBackground.reload(textureManager);
        mPick.reload(textureManager);
        mCard.reload(textureManager);
        mJoker.reload(textureManager);
        mImages.reload(textureManager);
        mSteps.reload(textureManager);
        if (mDealer != null) {
            mDealer.reload(textureManager);
        }
    }

    @Override
    public void hide() {
        super.hide();

        ComponentFactory.detachAndDisposeEntity(mAnimationLayer);
        mAnimationLayer = null;

        for (Rectangle rect : mCardAreas) {
            mScene.unregisterTouchArea(rect);
        }

        detachChildren();
        detachSelf();
    }

    @Override
    public IDoubleDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    protected void prepare() {
        detachChildren();

        VertexBufferObjectManager vbom = mActivity.getVertexBufferObjectManager();

        attachChild(mBackground.getSprite(vbom));

        int stepIndex = mDataSource.getStep();
        // The step indicator sprite is chosen by the data source's current step.
        Sprite step = mSteps.getSprite(stepIndex, mStepCoordinate, vbom);
        attachChild(step);

        // Index -1 draws the dealer card; the returned sprite is used to place the dealer image
        // above it.
        Sprite dealerCard = showCard(-1);

        if (mDealer != null) {
            Coordinate coordinate = new Coordinate(dealerCard.getX() + PositionUtil.getCenterOffset(dealerCard.getWidth(), mPick.getWidth()), mPickY);
            Sprite dealerImage = mDealer.getSprite(coordinate, vbom);
            attachChild(dealerImage);
        }

        // Clearing first keeps repeated prepare calls from adding rectangles to the list.
        mCardAreas.clear();
        for (int i = 0; i < 4; i ++) {
            final int cardIndex = i;
            // Area i is placed at x = mRiskX + mStep * i; with riskX 100 and step 150, the areas
            // start at x 100, 250, 400 and 550.
            Rectangle rectangle = new Rectangle(mRiskX + mStep * i, mRiskY, mDimensions.getWidth(), mDimensions.getHeight(), vbom) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    // Acts only on release. Input is blocked and all four areas are unregistered,
                    // so only one pick counts per round.
                    if (pSceneTouchEvent.isActionUp()) {
                        blockScreen();

                        for (Rectangle rectangle1 : mCardAreas) {
                            mScene.unregisterTouchArea(rectangle1);
                        }

                        mOnGameListener.onStartPick();

                        mPickedIndex = cardIndex;
                        // The data source index is one-based: tapping area 0 selects 1.
                        mDataSource.setSelectedIndex(cardIndex + 1);
                        mDataSource.turnOnGame();

                        // The marker is placed at mPickY and shifted by
                        // PositionUtil.getCenterOffset of the area and marker widths.
                        Coordinate coordinate = new Coordinate(getX() + PositionUtil.getCenterOffset(getWidth(), mPick.getWidth()), mPickY);
                        Sprite pickImage = mPick.getSprite(coordinate, vbom);
                        FiveCardsDoubleGame.this.attachChild(pickImage);
                    }

                    return true;
                }
            };
            // Fully transparent, so the area is touchable but unseen; revealed cards are attached
            // to it as children.
            rectangle.setAlpha(0.0f);
            mCardAreas.add(rectangle);
            attachChild(rectangle);
            mScene.registerTouchArea(rectangle);
        }

        // The animation layer is replaced on every round and hangs off mParent, not this entity.
        ComponentFactory.detachAndDisposeEntity(mAnimationLayer);
        mAnimationLayer = new Entity(0, 0);
        mParent.attachChild(mAnimationLayer);

        // Input is re-enabled only once the round is fully built.
        unblockScreen();
    }

    @Override
    protected void handleResult() {
        switch (mDataSource.getWinResult()) {
            case Win:
                mOnGameListener.onWin(mDataSource.getTotalPrize());

                if (mDataSource.getStep() == mMaxSteps) {
                    scheduleClose(true, 2.0f);
                    break;
                }
            case Forward:
                // One-shot timer on this entity that rebuilds the round 2 seconds later.
                registerUpdateHandler(
                        new TimerHandler(2.0f, false, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                prepare();
                            }
                        })
                );
                mOnGameListener.onResetState();
                break;
            case Lose:
                scheduleClose(false, 2.0f);
                break;
        }
    }

    /**
     * riskY defaults to startY, so the touch row lines up with the dealer card. riskX and step
     * default to 0, which puts all four areas at the same x.
     */
    private void loadCardsInfo(Attributes attributes) {
        mStartCoordinate = new Coordinate(attributes, "startX", "startY");
        mRiskX = SAXUtils.getIntAttribute(attributes, "riskX", 0);
        mRiskY = SAXUtils.getIntAttribute(attributes, "riskY", (int)mStartCoordinate.getY());
        mStep = SAXUtils.getIntAttribute(attributes, "step", 0);
        mDimensions = new Dimensions(attributes);
    }

    /**
     * Index -1 shows the dealer card at mStartCoordinate on this entity. Indexes 0 to 3 attach the
     * field card to that touch rectangle at a default Coordinate, so it is placed relative to the
     * rectangle.
     */
    protected Sprite showCard(int  cardIndex) {
        Sprite card;
        if (cardIndex == -1) {
            card = CardsTextureHolder.getInstance().getCardSprite(mImages, mDataSource.getDealerCard(), mStartCoordinate, mDimensions
                    , mCardStructure, mCard, mJoker, mActivity.getVertexBufferObjectManager());
            attachChild(card);
        } else {
            // getFieldCard takes the zero-based area index, unlike setSelectedIndex.
            int index = mDataSource.getFieldCard(cardIndex);

            card = CardsTextureHolder.getInstance().getCardSprite(mImages, index, new Coordinate(), mDimensions
                    , mCardStructure, mCard, mJoker, mActivity.getVertexBufferObjectManager());

            Rectangle rectangle = mCardAreas.get(cardIndex);
            rectangle.attachChild(card);
        }

        return card;
    }

    /**
     * Reveals the three cards that were not picked and reports a loss. It then schedules
     * handleResult about one second later through the shared timer.
     */
    protected void showAll() {
        for (int i = 0; i < 4; i ++) {
            if (i != mPickedIndex) {
                showCard(i);
            }
        }

        if (mDataSource.getWinResult() == WinResult.Lose) {
            mOnGameListener.onLose();
        }

        mParent.registerUpdateHandler(mHandleResultTimerHandler);
    }
}
