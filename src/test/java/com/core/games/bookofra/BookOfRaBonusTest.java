/*
 * Plays the BookOfRa free spins from a seeded spin to the result board, then checks the win and
 * the balance shown back in the slot.
 */
package com.core.games.bookofra;

import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.ChoiceBonusSupport;
import com.core.games.bookofra.bonus.BookOfRaBonusGame;

import java.util.Map;

import org.junit.Test;

/** BookOfRa: the free spins; seed 1 gives their keyword. */
public class BookOfRaBonusTest extends ChoiceBonusSupport {

    @Test
    public void freeSpinsPlayToTheEndAndTheirWinIsShownInTheSlot() {
        SlotActivity slot = open("bookofra");
        Map<String, Object> spin = spin(slot, 1);
        // Checking the freegame key here makes a wrong seed fail at once, not after the long wait
        // for the bonus game.
        assertTrue(spin.containsKey("freegame"));
        // The board must read this label followed by the amount the balance grew by during the
        // bonus.
        playFreeSpins(slot, spin, BookOfRaBonusGame.class, "TOTAL WIN ");
    }
}
