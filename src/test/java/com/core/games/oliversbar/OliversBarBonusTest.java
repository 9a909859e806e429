/*
 * Checks that an olivers bar free-game bonus plays out, shows its result board and lets its win be
 * taken.
 */
package com.core.games.oliversbar;

import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.RiskAndTakeSupport;

import org.junit.Test;

public class OliversBarBonusTest extends RiskAndTakeSupport {

    /** Seed 1: ten free spins, the seventh wins 45. */
    @Test
    public void tenFreeSpinsPlayOutAndTheirWinIsTaken() {
        SlotActivity slot = open("oliversbar");
        spinBonus(slot, 1, "freegame");
        waitUntil("the result board", () -> showsText(slot, "Free Games Played"), 60);
        // The board text must match exactly, spacing and line breaks included.
        assertTrue(texts(slot).toString(), showsText(slot, "FEATURE WIN\n    45\n\n     10\n"));
        assertPrizeTaken(slot, "45p.");
    }
}
