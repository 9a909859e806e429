/*
 * Reacts after each winning line is shown during free spins, but only in the main field's first
 * win cycle; later cycles do nothing here. Special lines run the special-symbol handler and move
 * on to the next line once it finishes. A Bonus line keyed "bonusData" starts the Fruit2 bonus
 * game and ends the chain there. Other bonus lines add spins, and then they and every other type
 * show the next line.
 */
package com.core.games.fruit2;

import com.core.games.fruit2.bonus.Fruit2FreeSpinBonusGame;
import com.core.games.interfaces.ISpecialSymbolHandler;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.bonus.FreeSpinMainFieldListener;
import com.core.games.shared.bonus.FreeSpinsBonusGame;

public class Fruit2MainFieldListener extends FreeSpinMainFieldListener {


    public Fruit2MainFieldListener(final FreeSpinsBonusGame bonusGame) {
        super(bonusGame);
    }

    @Override
    public void onAfterShowWinningData(final ISlotsDataSource.WinningData wd) {
        if (mMainField.isFirstWinCycle()) {
            switch (wd.getType()) {
                case Special:
                    processSpecial(wd, new ISpecialSymbolHandler.ISpecialSymbolHandlerListener() {
                        @Override
                        public void onFinished() {
                            mBonusGame.showNextWinningData(false);
                        }
                    });

                    // Returning here keeps the next line from being shown twice, since onFinished
                    // shows it later.
                    return;

                case Bonus:
                    if (wd.getKeyword().equals("bonusData")) {
                        // The cast requires the game given to the constructor to be a
                        // Fruit2FreeSpinBonusGame.
                        final Fruit2FreeSpinBonusGame game = (Fruit2FreeSpinBonusGame) mBonusGame;
                        game.startBonus();
                        return;
                    }
                    else {
                        // No break follows, so after adding spins control falls into default and
                        // shows the next line.
                        mBonusGame.addBonusSpins();
                    }

                default :
                    mBonusGame.showNextWinningData(false);
            }

        }
    }

}
