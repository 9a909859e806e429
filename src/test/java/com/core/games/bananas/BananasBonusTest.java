/*
 * Plays the bananas free spins through the shared ChoiceBonusSupport steps: from a seeded spin to
 * the last free spin, then the result board, and back to the slot.
 */
package com.core.games.bananas;

import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.ChoiceBonusSupport;

import java.util.Map;

import org.junit.Test;

/** Bananas: the free spins; seed 1 gives their keyword. */
public class BananasBonusTest extends ChoiceBonusSupport {

    @Test
    public void freeSpinsPlayToTheEndAndTheirWinIsShownInTheSlot() {
        SlotActivity slot = open("bananas");
        Map<String, Object> spin = spin(slot, 1);
        assertTrue(spin.containsKey("freegame"));
        // The label ends in a line break and four spaces, and the formatted total follows them
        // directly.
        playFreeSpins(slot, spin, BananasBonusGame.class, "FEATURE WIN\n    ");
    }
}
