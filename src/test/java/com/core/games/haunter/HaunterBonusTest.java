/*
 * Checks the haunter slot's card double, including the images drawn for a dealt card. It also
 * plays the safe game both to its end by lives and into the door game it leads to.
 */
package com.core.games.haunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.PickAndCollectSupport;
import com.core.games.haunter.bonus.HaunterDoorBonusGame;
import com.core.games.haunter.bonus.HaunterSafeBonusGame;
import com.core.games.shared.enums.GameState;

import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.junit.Test;

public class HaunterBonusTest extends PickAndCollectSupport {

    @Test
    public void haunterDoubleDrawsItsCardsAndWinsThenLoses() {
        SlotActivity slot = open("haunter");
        spinToWin(slot, 1);
        assertEquals(200.0, pick(slot, 0, 1, GameState.DoubleWin), 0);
        // The first card (server code 19: hearts, a six) is drawn from its suit's and rank's images.
        IEntity card = ((List<IEntity>) field(slot.getDoubleGame(), "mCardAreas")).get(0);
        // Only the first card area is checked: its images are the suit picture followed by the
        // rank picture.
        assertEquals(List.of("bank1.png", "number4.png"), images(card));
        assertEquals(0.0, pick(slot, 0, 1, GameState.DoubleLose), 0);
        waitUntil("back to the slot", () -> !slot.getDoubleGame().isShown() && state(slot) == GameState.Normal, 10);
        assertBalanceFollowsServer(slot);
    }

    @Test
    public void theSafeGameEndsWhenItsLivesAreGone() {
        SlotActivity slot = open("haunter");
        assertTrue(spin(slot, 14).containsKey("bonusgame"));
        HaunterSafeBonusGame game = bonus(slot, HaunterSafeBonusGame.class);
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, field(game, "mDoorAnimationList"));
        // Lives fall from 2 to 0 across five picks, and the three 1s are picks that cost no life.
        assertEquals(List.of(2, 1, 1, 1, 0), picks.stream().map(p -> p.get("lifes")).toList());
        assertCollected(slot, 75 + scores(picks));
    }

    @Test
    public void theSafeGameLeadsToTheDoorGame() {
        SlotActivity slot = open("haunter");
        assertTrue(spin(slot, 6).containsKey("bonusgame"));
        HaunterSafeBonusGame game = bonus(slot, HaunterSafeBonusGame.class);
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, field(game, "mDoorAnimationList"));
        // The last safe-game answer has startDoor 1. The door pick appended after it sits at index
        // 5 and scores 135, and the collected total covers the picks of both games.
        assertEquals(1, picks.get(picks.size() - 1).get("startDoor"));
        HaunterDoorBonusGame doors = shown(field(game, "mDoorBonusGame"));
        picks.addAll(pickUntilClosed(slot, doors, field(doors, "mDoorAnimationList")));
        assertEquals("door", 135.0, picks.get(5).get("scores"));
        assertCollected(slot, scores(picks));
    }
}
