package com.core.games.sharky;

import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.RiskAndTakeSupport;

import org.junit.Test;

public class SharkyBonusTest extends RiskAndTakeSupport {

    /**
     * Seed 273: the boat of the triggering spin rows one reel a spin; it finds a chest beside it on the
     * first free spin and one where it sits on the fourth, then rows off the field. A boat that shows up on
     * the eighth spin is broken by a shark on the ninth. Each chest pays 45.
     */
    @Test
    public void boatsFindChestsUntilTheyLeaveOrASharkBreaksThem() {
        SlotActivity slot = open("sharky");
        spinBonus(slot, 273, "freegame");
        waitUntil("the result board", () -> showsText(slot, "Free Games Played"), 120);
        assertTrue(texts(slot).toString(), showsText(slot, "FEATURE WIN\n    90"));
        assertPrizeTaken(slot, "90p.");
    }

    /** Seed 606: on the fourth free spin the boat on the last reel sends its swimmer to a chest on its left; the boat is back on show after. */
    @Test
    public void aBoatOnTheLastReelIsShownAgainOnceItsSwimmerIsBack() {
        SlotActivity slot = open("sharky");
        SharkyBonusGame bonus = spinBonus(slot, 606, "freegame");
        waitUntil("the fifth free spin", () -> showsText(slot, "Free spin 5 of"), 90);
        assertTrue(bonus.getBoatAnimationManagers().stream()
                .anyMatch(boat -> boat.getRollIdx() == 4 && boat.getBoatAnimation().isVisible()));
    }
}
