/*
 * Handles main field events during the Sharky bonus. It plays the spin music loops while rolls
 * spin and plays trigger and win sounds as rolls stop and wins show. It passes the all-stopped
 * event to the bonus game: onAllRollsStopped pauses the loops, then calls onRollsStopped, which
 * starts the post-spin animation chain.
 */
package com.core.games.sharky;

import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.RollHolder;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.bonus.FreeSpinMainFieldListener;
import com.core.games.shared.bonus.FreeSpinsBonusGame;

/**
 * Main field listener of the Sharky bonus game: plays the spin music and the win and trigger sounds.
 */
public class SharkyMainFieldListener extends FreeSpinMainFieldListener {

    /**
     * Format for win sound events; %s becomes 1, 3 or 5 in determineEventForLine.
     */
    private static final String WIN_LINE_EVENT = "win-line%s";

    public SharkyMainFieldListener(FreeSpinsBonusGame bonusGame) {
        super(bonusGame);
    }

    @Override
    public void onRollStarted(int rollIndex) {
        // The loops start only on roll 0, so each spin starts them once rather than once per roll;
        // they rely on loadMusic having run in onPrepare.
        if(rollIndex == 0) {
            SharkyBonusGame bonusGame = (SharkyBonusGame)mBonusGame;
            bonusGame.getActivity().getSoundHolder().playMusicEventInLoop(SharkyBonusGame.SPIN_BACKGROUND_SOUND);
            bonusGame.getActivity().getSoundHolder().playMusicEventInLoop(SharkyBonusGame.SPIN_SOUND);
        }
    }

    @Override
    public void onAllRollsStopped() {
        SharkyBonusGame bonusGame = (SharkyBonusGame)mBonusGame;

        // Pausing comes before onRollsStopped so the spin music stops before the shark, boat and
        // chest animations.
        bonusGame.getActivity().getSoundHolder().pauseMusicEvent(SharkyBonusGame.SPIN_SOUND);
        bonusGame.getActivity().getSoundHolder().pauseMusicEvent(SharkyBonusGame.SPIN_BACKGROUND_SOUND);
        mBonusGame.onRollsStopped();
    }

    @Override
    public boolean onBeforeShowWinningData(ISlotsDataSource.WinningData data) {
        // play sound
        if (!data.isScatter() && !data.isBonus()) {
            // Line wins play a sound chosen by line index, while scatter and bonus wins share
            // "eventWinLine".
            mActivity.getSoundHolder().playEvent(determineEventForLine(data));
        } else {
            mActivity.getSoundHolder().playEvent("eventWinLine");
        }

        // Always returns true once the sound is played.
        return true;
    }

    @Override
    public void onRollStopped(int rollIndex) {
        GameHolder gameHolder = mActivity.getGameHolder();

        // Checks each element of the stopped roll; every trigger element plays the roll's trigger
        // sound, so two in one roll play it twice.
        for (int elementIndex = 0; elementIndex < gameHolder.getRollsAreaHolder().getElementsPerRoll(); elementIndex++) {
            int element = mDataSource.getData()[rollIndex][elementIndex];

            RollHolder rollHolder = (RollHolder) gameHolder.getRollsAreaHolder().getRolls().get(rollIndex);

            if (gameHolder.isElementTrigger(element) && rollHolder != null) {
                mActivity.getSoundHolder().playEvent(rollHolder.getTriggerSound());
            }
        }
    }

    private String determineEventForLine(ISlotsDataSource.WinningData data) {
        String event;
        switch (data.getLineIndex()) {
            case 0:
            case 1:
            case 2: {
                event = String.format(WIN_LINE_EVENT, 1);
                break;
            }
            case 3:
            case 4: {
                event = String.format(WIN_LINE_EVENT, 3);
                break;
            }
            default:
                event = String.format(WIN_LINE_EVENT, 5);
        }

        return event;
    }

}
