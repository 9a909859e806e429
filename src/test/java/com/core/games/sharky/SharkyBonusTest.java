package com.core.games.sharky;

import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.RiskAndTakeSupport;

import org.junit.Test;

public class SharkyBonusTest extends RiskAndTakeSupport {

    /**
     * Seed 273: the boat of the triggering spin rows one reel a spin; it finds a chest beside it on the
     * first free spin and one under it on the fourth, then rows off the field. A boat that shows up on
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
}
