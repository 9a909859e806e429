/*
 * Checks that a lucky lady free-game bonus plays its ten spins and shows the total won before it
 * closes.
 */
package com.core.games.luckylady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.engine.utils.StringUtil;
import com.core.games.PickAndCollectSupport;
import com.core.games.luckylady.bonus.LuckyLadyBonusGame;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LuckyLadyBonusTest extends PickAndCollectSupport {

    @Test
    public void tenFreeGamesArePlayedAndTheirTotalShown() {
        SlotActivity slot = open("luckylady");
        assertTrue(spin(slot, 11).containsKey("freegame"));
        LuckyLadyBonusGame game = bonus(slot, LuckyLadyBonusGame.class);
        // Collects each spin's server answer until the summary text appears; the tenth answer is
        // flagged last.
        List<Map<String, Object>> spins = answersUntil(() -> showsText(slot, "FREE GAMES PLAYED"), 60);
        assertEquals(10, spins.size());
        assertEquals(1, spins.get(9).get("last"));
        // If the summary does not match, the failure message lists every text on screen.
        assertTrue(texts(slot).toString(), showsText(slot, "10 FREE GAMES PLAYED\nTOTAL WIN " + StringUtil.formatMoney(75, false)));
        waitUntil("the bonus closed", () -> !game.isShown(), 10);
        assertCollected(slot, 75.0);
    }
}
