package com.core.games.monkey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.info.InfoDisplaySprite;
import com.core.games.RiskAndTakeSupport;
import com.core.games.monkey.bonus.MonkeyDoorBonusGame;
import com.core.games.monkey.bonus.MonkeySafeBonusGame;
import com.core.games.shared.doubles.RedBlackDoubleGame;
import com.core.games.shared.enums.GameState;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class MonkeyBonusTest extends RiskAndTakeSupport {

    /** Seed 16: a win of 35, doubled on red to 70 and taken. Seed 24: a win of 10, lost on black. */
    @Test
    public void theRedBlackDoubleIsWonAndTakenThenLost() {
        SlotActivity slot = open("monkey");
        spinWin(slot, 16);
        RedBlackDoubleGame cards = openDouble(slot);
        risk(slot, cards, field(cards, "mRedButton"), "70p.");
        assertTrue(showsText(slot, "140"));
        take(slot);

        spinWin(slot, 24);
        RedBlackDoubleGame lost = openDouble(slot);
        risk(slot, lost, field(lost, "mBlackButton"), null);
    }

    /** Seed 36: a rope drops a banana (4 x the bet), the next two drop a coconut or a stone: a life each. */
    @Test
    public void theSafeGameEndsWhenTheLivesAreGone() {
        SlotActivity slot = open("monkey");
        MonkeySafeBonusGame safe = spinBonus(slot, 36, "bonusgame");
        pick(slot, safe, 0, 1, 2);
        assertPrizeTaken(slot, "180p.");
    }

    /** Seed 5: five ropes drop bananas and lead to the door game; the right door pays 2 x the bet. */
    @Test
    public void fivePicksLeadToTheDoorGame() {
        SlotActivity slot = open("monkey");
        pickTheDoorAfterFiveRopes(slot, 5);
        assertPrizeTaken(slot, "675p.");
    }

    /** Seed 19: five ropes drop bananas (990 in all) and the door game is lost: the last win shown stays the fifth rope's, not a win of 0. */
    @Test
    public void aLostDoorGameEndsOnThePicksPrize() {
        SlotActivity slot = open("monkey");
        pickTheDoorAfterFiveRopes(slot, 19);
        Set<String> shown = new LinkedHashSet<>();
        waitUntil("back to the slot", () -> {
            shown.add(((InfoDisplaySprite) field(slot, "mMessageInfo")).getValue());
            return field(slot, "mCurrentBonusGame") == null && state(slot) == GameState.Win;
        }, 30);
        assertFalse(shown.toString(), shown.contains("0p."));
        assertPrizeTaken(slot, "990p.");
    }

    /** Spins the seed's safe game, picks five ropes and, in the door game they lead to, the second door. */
    private static void pickTheDoorAfterFiveRopes(SlotActivity slot, long seed) {
        MonkeySafeBonusGame safe = spinBonus(slot, seed, "bonusgame");
        pick(slot, safe, 0, 1, 2, 3, 4);
        MonkeyDoorBonusGame doors = field(safe, "mDoorBonusGame");
        waitUntil("the door game", () -> doors.isShown() && !safe.isShown() && !blocked(doors), 20);
        pick(slot, doors, 1);
    }
}
