package com.core.games.sweetlife;

import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.RiskAndTakeSupport;
import com.core.games.sweetlife.doubles.SweetLifeDoubleGame;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.junit.Test;

public class SweetLifeBonusTest extends RiskAndTakeSupport {

    /** The player taps the hives the tree shows: the left one wins, on the next round the right one loses. */
    @Test
    public void theHiveDoubleIsWonAndTakenThenLost() {
        SlotActivity slot = open("sweetlife");
        spinWin(slot, 16);
        SweetLifeDoubleGame hives = openDouble(slot);
        risk(slot, hives, hive(hives, 0), "70p.");
        take(slot);

        spinWin(slot, 24);
        SweetLifeDoubleGame lost = openDouble(slot);
        // The win was taken while the tree still climbed: the new round's hives are still on their buttons.
        float[] centre = hive(lost, 1).convertLocalToSceneCoordinates(50, 40);
        assertTrue(((ITouchArea) field(lost, "mRightHiveButton")).contains(centre[0], centre[1]));
        risk(slot, lost, hive(lost, 1), null);
    }

    /** Seed 36: an apiary pays 4 x the bet, the next two have bees: a life each. */
    @Test
    public void theApiaryGameEndsWhenTheLivesAreGone() {
        SlotActivity slot = open("sweetlife");
        SweetLifeSafeBonusGame apiaries = spinBonus(slot, 36, "bonusgame");
        pick(slot, apiaries, () -> waiting(apiaries), 0, 1, 2);
        assertPrizeTaken(slot, "180p.");
    }

    /**
     * Seed 19: five apiaries pay and lead to the barrels; the chosen barrel is empty. Each apiary is
     * tapped as soon as the game takes taps again, while the bear still opens the one before.
     */
    @Test
    public void fiveApiariesLeadToTheBarrelGame() {
        SlotActivity slot = open("sweetlife");
        SweetLifeSafeBonusGame apiaries = spinBonus(slot, 19, "bonusgame");
        pick(slot, apiaries, 0, 1, 2, 3, 4);
        SweetLifeDoorBonusGame barrels = field(apiaries, "mDoorBonusGame");
        waitUntil("the barrel game and its arrows", () -> barrels.isShown() && !apiaries.isShown() && !blocked(barrels)
                && !((java.util.List<?>) field(barrels, "mArrowList")).isEmpty(), 20);
        pick(slot, barrels, 1);
        assertPrizeTaken(slot, "990p.");
    }

    /** A hive the tree shows (after the tree's strip): 0 left, 1 right. */
    private static IEntity hive(SweetLifeDoubleGame game, int index) {
        return ((IEntity) field(game, "mTree")).getChildByIndex(1 + index);
    }

    /** The bear waits beside the apiaries again: the last pick has played out. */
    private static boolean waiting(SweetLifeSafeBonusGame apiaries) {
        return ((IEntity) field(apiaries, "mBearAnimation")).isVisible();
    }
}
