/*
 * Plays the Columbus free spins from a seeded spin to the result board, then checks the win and
 * the balance shown back in the slot.
 */
package com.core.games.columbus;

import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.ChoiceBonusSupport;
import com.core.games.columbus.ColumbusBonusGame;

import java.util.Map;

import org.junit.Test;

/** Columbus: the free spins; seed 1 gives their keyword. */
public class ColumbusBonusTest extends ChoiceBonusSupport {

    @Test
    public void freeSpinsPlayToTheEndAndTheirWinIsShownInTheSlot() {
        SlotActivity slot = open("columbus");
        Map<String, Object> spin = spin(slot, 1);
        // The spin's answer must carry the freegame key before the test waits up to thirty seconds
        // for the bonus game.
        assertTrue(spin.containsKey("freegame"));
        playFreeSpins(slot, spin, ColumbusBonusGame.class, "TOTAL WIN ");
    }
}
