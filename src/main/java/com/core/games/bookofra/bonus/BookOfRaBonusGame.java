/*
 * Runs the Book of Ra free-spin bonus. On entry, the chosen free game card in the shared elements
 * holder is swapped for its bonus version, marked as a "wild" special that keeps the original
 * prizes. The unmodified holder is backed up and restored on the result screen. Starting a spin
 * plays a book sequence: the book opens, random symbols cycle in it, it settles on the free game
 * card, then it moves up carrying a prize table, and only then does the first spin run. During win
 * display, special wins reach WildSymbolHandler, which calls back into fillWildCards to expand the
 * wilds and blink the matched prize line.
 */
package com.core.games.bookofra.bonus;

import android.graphics.Color;

import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.GameManager;
import com.core.engine.loader.SoundHolder;
import com.core.engine.loader.entities.ElementHolder;
import com.core.engine.loader.entities.ElementsHolder;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.games.bookofra.data.BookOfRaBonusDataSource;
import com.core.games.interfaces.ISpecialSymbolHandler;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.bonus.FreeSpinMainFieldListener;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.data.FreeSpinDataSource;
import com.core.games.shared.entities.SpriteInfoList;

import java.text.MessageFormat;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.SAXUtils;
import org.andengine.util.modifier.IModifier;
import org.xml.sax.Attributes;

public class BookOfRaBonusGame extends FreeSpinsBonusGame
{
    /**
     * Passed to the BookOfRaElementsHolder constructor when the "elements" entry is loaded.
     */
    public static final int BONUS_SHIFT = 10;

    private static final String SOUND_EVENT_BOOK_PAGE = "bonus_page";

    private BookOfRaElementsHolder mElementsHolder;
    /**
     * Copy of the elements holder taken before the free game card is replaced. onShowResult puts
     * it back into mGameHolder.
     */
    private ElementsHolder mBackupElementsHolder;
    private Sprite mEmptyElement, mBookElement;
    private SlotAnimation mBookOpening;
    private Sprite mBookStaticClosed, mBookStatic;
    private Text mPrizesText;
    private IFont mFontBlack;
    /**
     * Read from the "linesRate" attribute (default 0.5). It is applied only to the lines holder of
     * the copied game holder built in createMainField.
     */
    private float mLinesRate;

    @Override
    public void reset()
    {
        super.reset();

        // Reloads the bonus data source from the activity's stored data, so a resumed bonus
        // continues with the saved state.
        mDataSource.reset(mGameHolder, mActivity.loadData());
    }

    @Override
    public void onReady()
    {
        // Fills the field with the current result and counts the spin here rather than in onSpin.
        mMainField.fill(mDataSource.getResultData().getElements());

        ++mSpinCount;
    }

    @Override
    protected MainField createMainField(final Area area)
    {
        final int card = getFreegameCard();

        // The backup must be taken before replaceElement below, otherwise the restored holder
        // would already contain the wild card.
        mBackupElementsHolder = mGameHolder.getElementsHolder().copy();
        final ElementsHolder elementsHolder = mGameHolder.getElementsHolder();
        final ElementHolder originalHolder = elementsHolder.getElement(card);

        // The free game card becomes a wild symbol that keeps its original prizes
        elementsHolder.replaceElement(card, mElementsHolder.getElement(card));
        final ElementHolder elementHolder = elementsHolder.getElement(card);
        // originalHolder was fetched before the replacement, so the wild keeps the base game
        // prizes for this card.
        elementHolder.setPrizes(originalHolder.getPrizes());
        // Only the handler class name is stored here. The instance gets its link to this game
        // later, in MainFieldListener.createSpecialHandler.
        elementHolder.setSpecial("wild", WildSymbolHandler.class.getName());

        mElementsHolder.setWildCard(card);

        // The field runs on a copy built from the bonus elements holder, so the changed timer rate
        // does not touch the base game's lines holder.
        final GameHolder copyHolder = mGameHolder.copy(mElementsHolder);
        copyHolder.getLinesHolder().setTimerRate(mLinesRate);
        return new BookOfRaBonusMainField(mActivity, area.getWidth(), area.getHeight(), area, copyHolder, this);
    }

    @Override
    protected FreeSpinDataSource createDataSource()
    {
        return new BookOfRaBonusDataSource();
    }

    @Override
    protected void onPrepare()
    {
        super.onPrepare();

        // Replaces the listener set up by the base class so special wins and bonus spins are
        // handled as in MainFieldListener below.
        mMainField.setOnMainFieldActionListener(new MainFieldListener(this));
        mFontBlack = mActivity.getComponentFactory().createFont(10, Color.BLACK);
        // The closed book stays visible until runBookAnimation detaches it.
        mBookStaticClosed = createAndShowImageForName("bookStatClosed");
        final VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();
        final Text text = new Text(88, 56, mFont, mActivity.getString(R.string.bookofra_bonus_welcome_text), new TextOptions(HorizontalAlign.CENTER), vertexManager);
        mWelcomeScreen.attachChild(text);
    }

    @Override
    protected void onFirstRestartSpin()
    {
        // A restarted bonus replays the book sequence before spinning. The actual spin comes from
        // startMovingBook, which is why onSpin is empty.
        runBookAnimation();
    }

    @Override
    public void onSpinClick()
    {
        onUserStart();
        runBookAnimation();
    }

    @Override
    protected void onSpin()
    {
    }

    @Override
    protected IFont createFont()
    {
        return mActivity.getComponentFactory().createFont(26, Color.WHITE, 1);
    }

    @Override
    protected void onShowResult()
    {
        mActivity.getSoundHolder().playSingleEvent("Ra_F1_Wav_Medium");
        final Sprite board = createAndShowImageForName("board");
        final Text msg = new Text(170, 177, mFont, MessageFormat.format("{0} FREE GAMES PLAYED\nTOTAL WIN {1}",
                mSpinCount, StringUtil.formatMoney(mTotalWinScore, false)), new TextOptions(HorizontalAlign.CENTER), mActivity.getVertexBufferObjectManager());
        board.attachChild(msg);

        scheduleClose(4f);

        // Restored right after scheduling the close, so the base game sees its original elements
        // once the bonus ends.
        mGameHolder.setElementsHolder(mBackupElementsHolder);
    }

    @Override
    public void reload(final SlotActivity activity)
    {
        super.reload(activity);

        mElementsHolder.reload(activity.getTextureManager());
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList()
    {
        final List<EntityLoaderHolder> list = super.getLoaderList();

        list.add(new EntityLoaderHolder("bonus", new IEntityLoader()
        {
            @Override
            public void onLoadEntity(final String entityName, final Attributes pAttributes)
            {
                mBackground = loadTexture(pAttributes, "background");
                // Defaults are a 5000 start delay and 10 spins per bonus.
                mStartDelay = SAXUtils.getIntAttribute(pAttributes, "startDelay", 5000);
                mSpinsPerBonus = SAXUtils.getIntAttribute(pAttributes, "spins", 10);
                mLinesRate = SAXUtils.getFloatAttribute(pAttributes, "linesRate", 0.5f);
            }
        }));

        list.add(new EntityLoaderHolder("elements", new IEntityLoader()
        {
            @Override
            public void onLoadEntity(final String entityName, final Attributes pAttributes)
            {
                final GameManager gameManager = GameManager.getInstance();
                // The "element" and "animation" loaders below dereference mElementsHolder, so an
                // "elements" entry must be loaded before them.
                mElementsHolder = new BookOfRaElementsHolder(gameManager.getCurrentPath("bonus/elements"), pAttributes,
                        BONUS_SHIFT, mGameHolder.getRollsAreaHolder().getRollsCount());
            }
        }));

        list.add(new EntityLoaderHolder("element", new IEntityLoader()
        {
            @Override
            public void onLoadEntity(final String entityName, final Attributes pAttributes)
            {
                mElementsHolder.addElement(pAttributes);
            }
        }));

        // "animations" entries are accepted but carry nothing to load.
        list.add(new EntityLoaderHolder("animations", new IEntityLoader()
        {
            @Override
            public void onLoadEntity(final String entityName, final Attributes pAttributes)
            {
            }
        }));
        list.add(new EntityLoaderHolder("animation", new IEntityLoader()
        {
            @Override
            public void onLoadEntity(final String entityName, final Attributes pAttributes)
            {
                mElementsHolder.addAnimation(pAttributes);
            }
        }));
        return list;
    }

    private void runBookAnimation()
    {
        final SoundHolder soundHolder = mActivity.getSoundHolder();
        soundHolder.playSingleEvent(SOUND_EVENT_BOOK_PAGE);
        mBookStaticClosed.detachSelf();
        // When the opening finishes, an empty slot fades in from alpha 0 to 1 over 1 second, the
        // page sound stops, and symbol selection begins.
        mBookOpening = showAnimationForNameOrFail("animate_book_opening", new AnimationAdapter()
        {
            @Override
            public void onAnimationFinished(final AnimatedSprite animatedSprite)
            {
                super.onAnimationFinished(animatedSprite);
                mEmptyElement = createAndShowImageForName("book-empty-element");
                mEmptyElement.setSize(30, 30);
                mEmptyElement.registerEntityModifier(new AlphaModifier(1, 0, 1));
                soundHolder.stopEvent(SOUND_EVENT_BOOK_PAGE);

                startSelectBonusElement();
            }
        }, mOnGameListener);
    }

    private void startSelectBonusElement()
    {
        final SoundHolder soundHolder = mActivity.getSoundHolder();
        // Cycles random symbols in the book, then settles on the free game card
        final TimerHandler bookTimerHandler = new TimerHandler(0.2f, true, new ITimerCallback()
        {
            // Counts ticks of this 0.2 s repeating timer. The counter belongs to this callback
            // only, so each selection run starts from zero.
            private int mIndex = 0;

            @Override
            public void onTimePassed(final TimerHandler timerHandler)
            {
                // The previous symbol is disposed before a new random one is shown, so only one
                // book symbol exists at a time.
                ComponentFactory.detachAndDisposeEntity(mBookElement);
                mBookElement = createAndShowRandomListImage("bookElement");
                mBookElement.setSize(30, 30);

                ++mIndex;
                // The index becomes 16 on the sixteenth tick, about 3.2 s in. The random image
                // shown on that same tick is disposed at once and replaced by the card's image.
                if (mIndex > 15)
                {
                    unregisterUpdateHandler(timerHandler);
                    ComponentFactory.detachAndDisposeEntity(mBookElement);
                    final SpriteInfoList list = getSpriteInfoList("bookElement");
                    // Indexes the "bookElement" file list by the card id, so the list order must
                    // match the card numbering.
                    mBookElement = createAndShowImage(list.getFiles().get(getFreegameCard()));
                    mBookElement.setSize(30, 30);
                    soundHolder.stopEvent("gamblesuspense2");
                    soundHolder.playEvent("Ra_F1_Wav_Book");
                    startMovingBook();
                }
            }
        });
        mMainField.drawTextures(mActivity.getVertexBufferObjectManager());
        // The suspense sound loops until the selection ends and stops it.
        soundHolder.playEvent("gamblesuspense2", true);
        registerUpdateHandler(bookTimerHandler);
    }

    private void startMovingBook()
    {
        mEmptyElement.detachSelf();
        mBookOpening.detachSelf();

        mBookStatic = createAndShowImageForName("book-stat");
        mBookElement.detachSelf();
        // The symbol is reparented into the static book, so the position set next is relative to
        // mBookStatic.
        mBookStatic.attachChild(mBookElement);
        mBookElement.setX(18);
        mBookElement.setY(10);

        // Passing -1 matches no count, so the full prize table is shown.
        mPrizesText = new Text(71, 6, mFontBlack, getPrizesText(-1), new TextOptions(HorizontalAlign.LEFT), mActivity.getVertexBufferObjectManager());
        mBookStatic.attachChild(mPrizesText);

        // Moves the book over 1.5 s from its current Y to 3.
        mBookStatic.registerEntityModifier(new MoveYModifier(1.5f, mBookStatic.getY(), 3, new IEntityModifier.IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem)
            {
            }

            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem)
            {
                mBookStatic.detachSelf();
                mBackgroundSprite.detachSelf();
                createAndShowImageForName("background");
                mMainField.detachSelf();
                // Reattaching the field and then the book puts the book last among the children,
                // so it draws above the reels.
                attachChild(mMainField);
                attachChild(mBookStatic);
                // Marked as user-started before doSpin so the first spin runs as a user-started
                // spin.
                mUserStartedBonus = true;
                doSpin();
            }
        }));
    }

    /**
     * Lists the prizes of the free game card from 5 matches down to 1, skipping counts with no
     * prize, one "count - prize" line each. The line for skipIndex becomes an empty line, so the
     * text keeps its height while blinking. For prizes 5→2000, 4→200, 3→20 and skipIndex 3, the
     * result is "5 - 2000\n4 - 200\n\n".
     */
    public String getPrizesText(final int skipIndex)
    {
        final StringBuilder sb = new StringBuilder();
        final ElementHolder element = mGameHolder.getElementsHolder().getElement(getFreegameCard());
        for (int i = 5; i > 0; --i)
        {
            if (element.getPrize(i) > 0)
            {
                if (i == skipIndex)
                {
                    sb.append("\n");
                } else
                {
                    sb.append(i).append(" - ").append(element.getPrize(i)).append("\n");
                }
            }
        }
        return sb.toString();
    }

    public void fillWildCards(final ISlotsDataSource.WinningData data, final ISpecialSymbolHandler.ISpecialSymbolHandlerListener listener)
    {
        final BookOfRaBonusMainField mainField = (BookOfRaBonusMainField) mMainField;
        final BookOfRaBonusDataSource dataSource = (BookOfRaBonusDataSource) mDataSource;
        // The last argument 0 is passed through to the field's own fillWildCards.
        mainField.fillWildCards(dataSource, data, listener, 0);

        final String prizeText = getPrizesText(-1);
        // The number of winning positions selects which prize line is blanked, so the matched
        // count is the line that blinks.
        final String prizeTextSkip = getPrizesText(data.getPositions().size());
        // Blinks the winning prize line in the book
        registerUpdateHandler(new TimerHandler(0.1f, true, new ITimerCallback()
        {
            // Ticks every 0.1 s. Odd ticks show the full table and even ticks blank the winning
            // line, which gives five blinks over ticks 1 to 10.
            private int mCount = 0;

            @Override
            public void onTimePassed(final TimerHandler timerHandler)
            {
                ++mCount;
                // On tick 11 the handler is removed. Because 11 is odd, the parity branch below
                // also leaves the full table showing.
                if (mCount > 10)
                {
                    mPrizesText.setText(prizeText);
                    timerHandler.setAutoReset(false);
                    unregisterUpdateHandler(timerHandler);
                }

                if (mCount % 2 == 0)
                {
                    mPrizesText.setText(prizeTextSkip);
                } else
                {
                    mPrizesText.setText(prizeText);
                }
            }
        }));
    }

    public int getFreegameCard()
    {
        final BookOfRaBonusDataSource dataSource = (BookOfRaBonusDataSource) mDataSource;
        return dataSource.getFreegameCard();
    }

    public static class WildSymbolHandler implements ISpecialSymbolHandler
    {
        private BookOfRaBonusGame mBonusGame;

        public void setBonusGame(final BookOfRaBonusGame bonusGame)
        {
            mBonusGame = bonusGame;
        }

        @Override
        public void handle(final SlotActivity activity, final ISlotsDataSource.WinningData data, final ISpecialSymbolHandlerListener listener)
        {
            // Without a bonus game set through createSpecialHandler, the handler does nothing and
            // the listener is not called.
            if (mBonusGame != null)
            {
                mBonusGame.fillWildCards(data, listener);
            }
        }
    }

    public class MainFieldListener extends FreeSpinMainFieldListener
    {
        public MainFieldListener(final FreeSpinsBonusGame bonusGame)
        {
            super(bonusGame);
        }

        @Override
        public boolean onBeforeShowWinningData(final ISlotsDataSource.WinningData data)
        {
            super.onBeforeShowWinningData(data);
            // Special wins return false so the next winning data is not shown yet. It advances
            // only when the wild handling reports onFinished.
            if (data.isSpecial())
            {
                processSpecial(data, new ISpecialSymbolHandler.ISpecialSymbolHandlerListener()
                {
                    @Override
                    public void onFinished()
                    {
                        mBonusGame.showNextWinningData(false);
                    }
                });
                return false;
            }
            return true;
        }

        @Override
        public void onAfterShowWinningData(final ISlotsDataSource.WinningData data)
        {
            // Advancing happens only on the first win cycle. Special is skipped here because its
            // own callback advances, and Bonus wins add spins before advancing.
            if (mMainField.isFirstWinCycle())
            {
                switch (data.getType())
                {
                    case Special:
                        return;
                    case Bonus:
                        mBonusGame.addBonusSpins();
                        break;
                }
                mBonusGame.showNextWinningData(false);
            }
        }

        @Override
        protected ISpecialSymbolHandler createSpecialHandler(final ISlotsDataSource.WinningData data)
        {
            final ISpecialSymbolHandler handler = super.createSpecialHandler(data);
            // Gives wild handlers created for this field a reference to this game so handle can
            // reach fillWildCards.
            if (handler != null && handler instanceof WildSymbolHandler)
            {
                final BookOfRaBonusGame bonusGame = (BookOfRaBonusGame) mBonusGame;
                final WildSymbolHandler wildHandler = (WildSymbolHandler) handler;
                wildHandler.setBonusGame(bonusGame);
            }
            return handler;
        }
    }
}
