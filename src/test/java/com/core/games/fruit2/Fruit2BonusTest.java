/*
 * Drives the fruit2 slot through seeded rounds and checks what each bonus shows against the
 * server's answers. The double test follows one prize through a forward step, a win and a loss.
 * The ring test reads the server's steps from the triggering spin and waits for the game to play
 * them out. The free-spin test counts the answers that come before and after the nested ring.
 */
package com.core.games.fruit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.PickAndCollectSupport;
import com.core.games.fruit2.bonus.Fruit2BonusGame;
import com.core.games.fruit2.bonus.Fruit2FreeSpinBonusGame;
import com.core.games.shared.enums.GameState;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class Fruit2BonusTest extends PickAndCollectSupport {

    @Test
    public void fruit2DoubleShowsForwardWinAndLoss() {
        SlotActivity slot = open("fruit2");
        spinToWin(slot, 125);
        // A forward result leaves the game in Double with the prize at 25. The win that follows
        // doubles it to 50, and the loss ends at 0.
        assertEquals(25.0, pick(slot, 0, 2, GameState.Double), 0);
        assertTrue(images(slot.getDoubleGame()).contains("forward.png"));
        assertEquals(50.0, pick(slot, 0, 2, GameState.DoubleWin), 0);
        assertTrue(images(slot.getDoubleGame()).contains("win.png"));
        assertEquals(0.0, pick(slot, 0, 1, GameState.DoubleLose), 0);
        assertTrue(images(slot.getDoubleGame()).contains("lose.png"));
        waitUntil("back to the slot", () -> !slot.getDoubleGame().isShown() && state(slot) == GameState.Normal, 10);
        assertBalanceFollowsServer(slot);
    }

    @Test
    public void theBonusRingPlaysTheServersStepsUntilTheLifeIsLost() {
        SlotActivity slot = open("fruit2");
        // The spin's bonusData holds one map per ring step, and their offsets 1, 9 and 20 set the
        // path the ring must play.
        List<Map<String, Object>> steps = (List<Map<String, Object>>) spin(slot, 234).get("bonusData");
        assertEquals(List.of(1, 9, 20), steps.stream().map(s -> s.get("offset")).toList());
        Fruit2BonusGame game = bonus(slot, Fruit2BonusGame.class);
        waitUntil("the first step's winning reel framed", () -> images(game).contains("win_frame.png"), 30);
        waitUntil("the ring's three steps", () -> !game.isShown(), 120);
        // mStep ends at 3, one per server step, so the game played no step beyond the three it was
        // sent.
        assertEquals(3, (int) field(game, "mStep"));
        assertCollected(slot, 90.0);
    }

    @Test
    public void freeSpinsPlayTheNestedBonusRing() {
        SlotActivity slot = open("fruit2");
        assertTrue(spin(slot, 208).containsKey("freegame"));
        Fruit2FreeSpinBonusGame game = bonus(slot, Fruit2FreeSpinBonusGame.class);
        Fruit2BonusGame ring = field(game, "mBonusGame");
        // Nine answers arrive before the ring opens, and the ninth (index 8) carries six ring
        // steps. Exactly one more answer, flagged last, follows before the free game closes.
        List<Map<String, Object>> spins = answersUntil(() -> ring.isShown(), 60);
        assertEquals(9, spins.size());
        assertEquals(6, ((List<?>) spins.get(8).get("bonusData")).size());
        spins.addAll(answersUntil(() -> !game.isShown(), 180));
        assertEquals(10, spins.size());
        assertEquals(1, spins.get(9).get("last"));
        assertCollected(slot, 135.0);
    }
}
