package com.core.games.pirate;

import static org.junit.Assert.assertEquals;

import com.core.engine.activities.SlotActivity;
import com.core.games.RiskAndTakeSupport;
import com.core.games.pirate.doubles.PirateDoubleGame;

import java.util.List;

import org.andengine.entity.IEntity;
import org.junit.Test;

public class PirateBonusTest extends RiskAndTakeSupport {

    /** The player taps the tables shown. Seed 16: the red table wins (35 doubled to 70), taken. Seed 59: the black one loses. */
    @Test
    public void theDiceDoubleIsWonAndTakenThenLost() {
        SlotActivity slot = open("pirate");
        spinWin(slot, 16);
        PirateDoubleGame dice = openDouble(slot);
        risk(slot, dice, field(dice, "mRedAreaDice"), "70p.");
        take(slot);

        spinWin(slot, 59);
        PirateDoubleGame lost = openDouble(slot);
        risk(slot, lost, field(lost, "mBlackAreaDice"), null);
    }

    /** Seed 6: three chest symbols, so three chests; two pay 3 x the bet, the last is empty. */
    @Test
    public void theChestGameShowsAChestPerChestSymbolAndEndsOnAnEmptyOne() {
        SlotActivity slot = open("pirate");
        PirateChestBonusGame chests = spinBonus(slot, 6, "chests");
        assertEquals(3, ((List<?>) field(chests, "mDoorAnimationList")).size());
        pick(slot, chests, 0, 1, 2);
        assertPrizeTaken(slot, "270p.");
    }

    /** Seed 193: the dice jump 6 (a barrel of 2 x the bet), 4 (3 x) and 6, back to the open barrel: the end. */
    @Test
    public void theBarrelGameEndsWhenTheJumpLandsOnAnOpenBarrel() {
        SlotActivity slot = open("pirate");
        PirateBarrelBonusGame barrels = spinBonus(slot, 193, "barrels");
        for (int jump = 0; jump < 3; jump++) {
            press(slot, barrels, (IEntity) field(barrels, "mLeftDiceButton"), () -> true);
        }
        assertPrizeTaken(slot, "225p.");
    }
}
