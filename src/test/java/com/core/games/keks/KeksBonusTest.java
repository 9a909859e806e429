/*
 * Plays the keks oven game with two seeds. One runs out of lives, and the other opens the door
 * game after its fifth pick, whose single pick is added to the collected total.
 */
package com.core.games.keks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.PickAndCollectSupport;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class KeksBonusTest extends PickAndCollectSupport {

    @Test
    public void theOvensCloseWhenTheLivesAreGone() {
        SlotActivity slot = open("keks");
        assertTrue(spin(slot, 14).containsKey("bonusgame"));
        KeksSafeBonusGame game = bonus(slot, KeksSafeBonusGame.class);
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, field(game, "mDoorAnimationList"));
        // Lives go 2, 1, 1, 1, 0, and the fifth pick takes the last life and closes the game.
        assertEquals(List.of(2, 1, 1, 1, 0), picks.stream().map(p -> p.get("lifes")).toList());
        assertCollected(slot, 75 + scores(picks));
    }

    @Test
    public void theKeksInTheLastOvenOpensTheSuperDoors() {
        SlotActivity slot = open("keks");
        assertTrue(spin(slot, 6).containsKey("bonusgame"));
        KeksSafeBonusGame game = bonus(slot, KeksSafeBonusGame.class);
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, field(game, "mDoorAnimationList"));
        // Index 4 is the fifth and last oven pick, and its startDoor 1 comes before the door game
        // that is shown next.
        assertEquals(1, picks.get(4).get("startDoor"));
        KeksDoorBonusGame doors = shown(field(game, "mDoorBonusGame"));
        picks.addAll(pickUntilClosed(slot, doors, field(doors, "mDoorAnimationList")));
        assertEquals("door", 135.0, picks.get(5).get("scores"));
        assertCollected(slot, scores(picks));
    }
}
