/*
 * Handles main-field reel events during free spins. It loops a roll sound while the reels spin and
 * tells the FreeSpinsBonusGame when all reels stop. When the win animation ends it clears the
 * field and asks the game to spin again or exit. For each winning line it plays a sound, and on
 * the first win cycle it moves to the next winning data, after running a special-symbol handler or
 * adding bonus spins where the line calls for it.
 */
package com.core.games.shared.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.field.MainField;
import com.core.engine.controls.field.listeners.OnMainFieldActionListener;
import com.core.engine.utils.ClassUtil;
import com.core.games.interfaces.ISpecialSymbolHandler;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.data.FreeSpinDataSource;

public class FreeSpinMainFieldListener implements OnMainFieldActionListener {
    protected final FreeSpinsBonusGame mBonusGame;
    protected final SlotActivity mActivity;
    protected final FreeSpinDataSource mDataSource;
    protected final MainField mMainField;

    private final String SOUND_EVENT_BONUS_ROLL = "bonusroll";

    public FreeSpinMainFieldListener(FreeSpinsBonusGame bonusGame) {
        mBonusGame = bonusGame;
        mActivity = bonusGame.getActivity();
        // The data source is cast at construction, so the bonus game must supply a
        // FreeSpinDataSource or this throws ClassCastException.
        mDataSource = (FreeSpinDataSource) bonusGame.getDataSource();
        mMainField = bonusGame.getMainField();
    }

    @Override
    public void onRollStarted(int index) {
        // Only the first reel's start plays the sound, so one looping sound covers all reels;
        // onAllRollsStopped stops it.
        if (index == 0) {
            mActivity.getSoundHolder().playSingleEvent(SOUND_EVENT_BONUS_ROLL, true);
        }
    }

    @Override
    public void onRollStopped(int index) {
    }

    @Override
    public void onAllRollsStopped() {
        mActivity.getSoundHolder().stopEvent(SOUND_EVENT_BONUS_ROLL);
        mBonusGame.onRollsStopped();
    }

    @Override
    public void onRollsAreaTouched() {
    }

    @Override
    public void onWinAnimationStopped() {
        // The field is cleared before the game decides whether to spin again or exit.
        mMainField.clear();
        mBonusGame.spinOrExit();
    }

    @Override
    public boolean onBeforeShowWinningData(ISlotsDataSource.WinningData data) {
        // Scatter wins play the ring event; all other wins play the win-line event.
        if (data.isScatter()) {
            mActivity.getSoundHolder().playEvent("eventRing");
        } else {
            mActivity.getSoundHolder().playEvent("eventWinLine");
        }
        return true;
    }

    @Override
    public void onAfterShowWinningData(final ISlotsDataSource.WinningData data) {
        // On later win cycles nothing advances here.
        if (mMainField.isFirstWinCycle()) {
            switch (data.getType()) {
                case Special:
                    // For special symbols the next winning data is shown only once the handler
                    // reports it has finished.
                    processSpecial(data, new ISpecialSymbolHandler.ISpecialSymbolHandlerListener() {
                        @Override
                        public void onFinished() {
                            mBonusGame.showNextWinningData(false);
                        }
                    });
                    break;
                // Bonus falls through to default: bonus spins are added, then the next winning
                // data is shown at once.
                case Bonus:
                    mBonusGame.addBonusSpins();
                default:
                    mBonusGame.showNextWinningData(false);
                    break;
            }
        }
    }

    protected void processSpecial(ISlotsDataSource.WinningData data, ISpecialSymbolHandler.ISpecialSymbolHandlerListener specialSymbolHandlerListener) {
        ISpecialSymbolHandler handler = createSpecialHandler(data);
        if (handler != null) {
            handler.handle(mActivity, data, specialSymbolHandlerListener);
        } else {
            // With no handler, onFinished is called at once so the winning-data sequence keeps
            // moving.
            specialSymbolHandlerListener.onFinished();
        }
    }

    protected ISpecialSymbolHandler createSpecialHandler(ISlotsDataSource.WinningData data) {
        String handlerName = data.getHandlerClassName();
        if (handlerName != null) {
            // The handler class named in the winning data is created by reflection; a null name or
            // a failed creation gives null.
            Object object = ClassUtil.createObject(handlerName, ISpecialSymbolHandler.class);
            if (object != null) {
                return (ISpecialSymbolHandler) object;
            }
        }
        return null;
    }
}
