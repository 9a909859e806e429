/*
 * Plays the island slot's coin-toss double and its fishing game with fixed seeds. The toss helper
 * seeds the server before each tap, so each heads or tails result is fixed. The arrows helper
 * builds the targets that pickUntilClosed taps round by round. The dolphin test moves on into the
 * ham game that the fishing opens after five picks.
 */
package com.core.games.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.games.PickAndCollectSupport;
import com.core.games.island.bonus.IslandDoorBonusGame;
import com.core.games.island.bonus.IslandSafeBonusGame;
import com.core.games.island.bonus.entity.Arrow;
import com.core.games.island.bonus.entity.Ham;
import com.core.games.shared.enums.GameState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.junit.Test;

public class IslandBonusTest extends PickAndCollectSupport {

    @Test
    public void coinTossWinsOnHeadsThenLosesOnTails() {
        SlotActivity slot = open("island");
        spinToWin(slot, 1);
        tapDrawable(slot, R.drawable.button_double);
        toss(slot, "mPlayerHeads", 1, "d_win.png");
        // The next toss may be tapped only once the game is in DoubleWin and no longer blocked.
        // The prize of 200 is then read from the slot itself.
        waitUntil("the next toss", () -> state(slot) == GameState.DoubleWin && !blocked(slot.getDoubleGame()), 10);
        assertEquals(200.0, (Double) field(slot, "mDoubleWinPrize"), 0);
        toss(slot, "mPlayerTails", 6561, "d_loss.png");
        waitUntil("back to the slot", () -> !slot.getDoubleGame().isShown() && state(slot) == GameState.Normal, 10);
        // The server reports a tails loss as a win of 0.
        assertEquals(0, server().lastGameAnswer().get("win"));
        assertBalanceFollowsServer(slot);
    }

    @Test
    public void theSharkEndsTheFishing() {
        SlotActivity slot = open("island");
        assertTrue(spin(slot, 14).containsKey("bonusgame"));
        IslandSafeBonusGame game = bonus(slot, IslandSafeBonusGame.class);
        // There are two rounds: coefficient 3, then the 0 that ends the game.
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, arrows(game, 2));
        assertEquals(List.of(3, 0), picks.stream().map(p -> p.get("coef")).toList());
        assertCollected(slot, 75 + scores(picks));
        assertRoundClosed(game);
    }

    @Test
    public void fiveDolphinsTakeTheFisherToTheHams() {
        SlotActivity slot = open("island");
        assertTrue(spin(slot, 10).containsKey("bonusgame"));
        IslandSafeBonusGame game = bonus(slot, IslandSafeBonusGame.class);
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, arrows(game, 5));
        assertEquals(5, picks.size());
        IslandDoorBonusGame hams = shown(field(game, "mDoorBonusGame"));
        // Only the second ham is picked; its answer is appended at index 5 and scores 135.
        picks.addAll(pickUntilClosed(slot, hams, List.of(((List<Ham>) field(hams, "mHams")).get(1).getAnimation())));
        assertEquals("ham", 135.0, picks.get(5).get("scores"));
        assertCollected(slot, scores(picks));
    }

    /** The island's arrows, one per round: each round offers all of them again. */
    private static List<IEntity> arrows(IslandSafeBonusGame game, int rounds) {
        List<Arrow> arrows = field(game, "mArrows");
        List<IEntity> picks = new ArrayList<>();
        for (int i = 0; i < rounds; i++) {
            // The index wraps: with three arrows, five rounds would tap arrows 0, 1, 2, 0, 1.
            picks.add(arrows.get(i % arrows.size()).getAnimation());
        }
        return picks;
    }

    /** Seeds the server, taps the heads or tails picture and waits until the result shows. */
    private static void toss(SlotActivity slot, String side, long seed, String result) {
        // Seeding before the tap fixes which side the server returns for that toss.
        server().seed(seed);
        tap(slot, (IEntity) field(slot.getDoubleGame(), side));
        waitUntil(result, () -> images(slot.getDoubleGame()).contains(result), 10);
    }
}
