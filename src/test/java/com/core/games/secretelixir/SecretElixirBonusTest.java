package com.core.games.secretelixir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.RiskAndTakeSupport;

import java.util.List;

import org.junit.Test;

public class SecretElixirBonusTest extends RiskAndTakeSupport {

    /** Seed 41: of ten free spins the third wins 220 on line 5, 4 x by the fifth reel's multiplier. */
    @Test
    public void freeSpinsWithMultipliersPlayOutAndTheirWinIsTaken() {
        SlotActivity slot = open("secretelixir");
        SecretElixirBonusGame bonus = spinBonus(slot, 41, "freegame");
        waitUntil("the third spin's win", () -> showsText(slot, "220p."), 60);
        // The fifth reel's multipliers 4, 1, 4 (sent as coefficient + 1) show as the bonus elements 14, 12, 14.
        assertEquals(List.of(5, 2, 5), ((List<?>) server().lastGameAnswer().get("symbols")).subList(12, 15));
        assertEquals(List.of(14, 12, 14), shownReel(field(bonus, "mMainField"), 4));
        waitUntil("the result board", () -> showsText(slot, "FEATURE WIN"), 60);
        assertTrue(showsText(slot, "FEATURE WIN\n   220"));
        assertPrizeTaken(slot, "220p.");
    }
}
