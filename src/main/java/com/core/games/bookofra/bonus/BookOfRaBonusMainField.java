/*
 * Plays the free-game reveal on the bonus field. fill saves an untouched copy of the shown
 * symbols. fillWildCards then visits every cell on a chain of one-shot timers, spreading the bonus
 * game's free-game card down each roll that holds it. showFreeWinLines finally highlights the
 * rolls named in the winning data line by line, restores the saved symbols and notifies the
 * listener.
 */
package com.core.games.bookofra.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.MainField;
import com.core.engine.controls.field.rolls.Roll;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.LineHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.primitives.Area;
import com.core.games.bookofra.data.BookOfRaBonusDataSource;
import com.core.games.interfaces.ISpecialSymbolHandler;
import com.core.games.interfaces.data.ISlotsDataSource;

import java.util.HashMap;
import java.util.Map;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BookOfRaBonusMainField extends MainField {

    private final BookOfRaBonusGame mBonusGame;
    private final RollsAreaHolder mRollsAreaHolder;
    private Integer[][] mElements;
    /**
     * Copy made by fill, used to put the rolls back once the free-game lines have been shown.
     */
    private Integer[][] mOriginalElements;

    public BookOfRaBonusMainField(SlotActivity activity, float width, float height, Area paddings, GameHolder holder, BookOfRaBonusGame bonusGame) {
        super(activity, width, height, paddings, holder);
        mBonusGame = bonusGame;
        mRollsAreaHolder = mGameHolder.getRollsAreaHolder();
    }

    @Override
    public void drawTextures(VertexBufferObjectManager manager) {
        for (TextureHolder holder : mBonusGame.getTextures()) {
            mLayerTextures.attachChild(holder.getSprite(manager));
        }
    }

    /**
     * mElements keeps the caller's array while each value is copied into a new one; the size is
     * read from elements[0], so at least one roll is needed and every roll is taken to be as long
     * as the first.
     */
    @Override
    public void fill(Integer[][] elements) {
        mElements = elements;
        mOriginalElements = new Integer[elements.length][elements[0].length];
        for (int rollIndex = 0; rollIndex < elements.length; ++rollIndex) {
            for (int elementIndex = 0; elementIndex < elements[rollIndex].length; ++elementIndex) {
                mOriginalElements[rollIndex][elementIndex] = mElements[rollIndex][elementIndex];
            }
        }
        mRollsArea.fill(mElements);
    }

    /**
     * Handles one cell per call and reschedules itself with index + 1, so callers start at 0; once
     * index equals the number of cells, control passes to showFreeWinLines.
     */
    public void fillWildCards(final BookOfRaBonusDataSource dataSource, final ISlotsDataSource.WinningData winning, final ISpecialSymbolHandler.ISpecialSymbolHandlerListener listener, final int index) {
        for (Map.Entry<String, Sprite> winningEntry : mWinningSprites.entrySet()) {
            winningEntry.getValue().setVisible(false);
        }
        int wildCard = mBonusGame.getFreegameCard();
        // With 5 rolls of 3 elements this is 15: calls with index 0 to 14 animate cells and the
        // call with 15 ends the walk.
        int totalElements = mGameHolder.getRollsAreaHolder().getElementsPerRoll() * mGameHolder.getRollsAreaHolder().getRollsCount();
        if (index == totalElements) {
            showFreeWinLines(dataSource, winning, listener);
        } else {
            // Rolls without the card move on after 0.01 seconds; rolls holding it wait 0.2
            // seconds.
            float pause = 0.01f;
            // With 3 elements per roll, index 7 gives roll 2, element 1.
            final int rollIndex = index / mRollsAreaHolder.getElementsPerRoll();
            final int elementIndex = index % mRollsAreaHolder.getElementsPerRoll();
            final Roll roll = mRollsArea.getRoll(rollIndex);
            for (Integer rollItem : mElements[rollIndex]) {
                if (rollItem == wildCard) {
                    pause = 0.2f;
                    mActivity.getSoundHolder().playEvent("RA_F1_Wav_Ching");
                    final Integer[] elements = new Integer[3];
                    System.arraycopy(mElements[rollIndex], 0, elements, 0, mElements[rollIndex].length);
                    // Rebuilt from mElements on each step, cells 0 through elementIndex take the
                    // card, so it grows down the roll one cell per call.
                    for (int i = 0; i <= elementIndex; ++i) {
                        elements[i] = wildCard;
                    }
                    mActivity.runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            roll.setDataAndStop(elements, 0);
                        }
                    });
                }
            }
            // The one-shot timer removes itself before scheduling the next cell.
            registerUpdateHandler(new TimerHandler(pause, false, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    unregisterUpdateHandler(pTimerHandler);
                    fillWildCards(dataSource, winning, listener, index + 1);
                }
            }));
        }
    }

    private void showFreeWinLines(final BookOfRaBonusDataSource dataSource, final ISlotsDataSource.WinningData winningData, final ISpecialSymbolHandler.ISpecialSymbolHandlerListener listener) {
        final int maxLines = dataSource.getLinesNumber();
        final Map<String, Sprite> freeElements = new HashMap<>();
        // One hidden win sprite per element of each winning roll, keyed by roll, element and the
        // "win" tag.
        for (ISlotsDataSource.PositionInfo winningPosition : winningData.getPositions()) {
            for (int elementIndex = 0; elementIndex < mGameHolder.getRollsAreaHolder().getElementsPerRoll(); ++elementIndex) {
                Sprite winning = createWinningElement(winningPosition.getRollIndex(), elementIndex, "win");
                winning.setVisible(false);
                mLayerWinning.attachChild(winning);
                freeElements.put(getElementKey(winningPosition.getRollIndex(), elementIndex, "win"), winning);
            }
        }
        // mLineIndex lives in the callback, so each sequence counts from 0; with 10 lines the
        // ticks for indices 0 to 9 show lines and the eleventh, about 3.3 seconds in, ends it.
        registerUpdateHandler(new TimerHandler(0.3f, true, new ITimerCallback() {
            private int mLineIndex = 0;

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                clearWinningLayer();
                // Win sprites are detached and passed to ComponentFactory.clearEntity, the saved
                // symbols replace the spread cards, the timer stops, and only then is the listener
                // called.
                if (mLineIndex >= maxLines) {
                    for (Sprite sprite : freeElements.values()) {
                        sprite.detachSelf();
                        ComponentFactory.clearEntity(sprite);
                    }
                    mRollsArea.fill(mOriginalElements);
                    unregisterUpdateHandler(pTimerHandler);
                    listener.onFinished();
                } else {
                    mLinesArea.setLineVisible(mLineIndex, true, true);
                    LineHolder lineData = mGameHolder.getLinesHolder().getLine(mLineIndex);
                    for (ISlotsDataSource.PositionInfo winningPosition : winningData.getPositions()) {
                        int rollIndex = winningPosition.getRollIndex();
                        for (int elementIndex = 0; elementIndex < mGameHolder.getRollsAreaHolder().getElementsPerRoll(); ++elementIndex) {
                            String key = getElementKey(rollIndex, elementIndex, "win");
                            Sprite winningElement = freeElements.get(key);
                            // getWinningIndices()[rollIndex] is compared with the element index,
                            // so on each roll only the cell the current line marks is shown and
                            // animated.
                            if (elementIndex == lineData.getWinningIndices()[rollIndex]) {
                                adjustWinningElement(winningElement, lineData);
                                winningElement.setVisible(true);
                                mActivity.getSoundHolder().playEvent("RA_F1_Wav_ding");
                                if (winningElement instanceof SlotAnimation) {
                                    SlotAnimation animation = (SlotAnimation) winningElement;
                                    animation.animate();
                                }
                            } else {
                                winningElement.setVisible(false);
                            }
                        }
                    }
                    ++mLineIndex;
                }
            }
        }));
    }
}
