/*
 * Plays the gnome slot's double and its trolley safe game with fixed seeds. It checks the picks'
 * coefficients, the amount collected and that each round closes. Each safe test hands
 * pickUntilClosed a new copy of the game's trolley list. The chest test continues into the door
 * game that the safe game opens after five picks.
 */
package com.core.games.gnome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.PickAndCollectSupport;
import com.core.games.gnome.bonus.GnomeDoorBonusGame;
import com.core.games.gnome.bonus.GnomeSafeBonusGame;
import com.core.games.shared.enums.GameState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.junit.Test;

public class GnomeBonusTest extends PickAndCollectSupport {

    @Test
    public void gnomeDoubleShowsTheWinThenTheLoss() {
        SlotActivity slot = open("gnome");
        spinToWin(slot, 1);
        // The win returns 200 and shows win.png; the next pick returns 0 and shows lose.png.
        assertEquals(200.0, pick(slot, 1, 2, GameState.DoubleWin), 0);
        assertTrue(images(slot.getDoubleGame()).contains("win.png"));
        assertEquals(0.0, pick(slot, 1, 5, GameState.DoubleLose), 0);
        assertTrue(images(slot.getDoubleGame()).contains("lose.png"));
        waitUntil("back to the slot", () -> !slot.getDoubleGame().isShown() && state(slot) == GameState.Normal, 10);
        assertBalanceFollowsServer(slot);
    }

    @Test
    public void aLosingTrolleyEndsTheSafeGame() {
        SlotActivity slot = open("gnome");
        assertTrue(spin(slot, 14).containsKey("bonusgame"));
        GnomeSafeBonusGame game = bonus(slot, GnomeSafeBonusGame.class);
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, new ArrayList<>(field(game, "mTrolleyAnimationList")));
        assertEquals(List.of(3, 0), picks.stream().map(p -> p.get("coef")).toList());
        // The total is 75 plus the scores of the two picks, whose coefficients are 3 and then the
        // 0 that ends the game.
        assertCollected(slot, 75 + scores(picks));
        assertRoundClosed(game);
    }

    @Test
    public void theUmbrellaOfABetOf50TakesTheFirstEmptyTrolley() {
        SlotActivity slot = open("gnome");
        tap(slot, (IEntity) field(slot, "mBetButton")); // 10 a line on 9 lines
        assertTrue(spin(slot, 55).containsKey("bonusgame"));
        GnomeSafeBonusGame game = bonus(slot, GnomeSafeBonusGame.class);
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, new ArrayList<>(field(game, "mTrolleyAnimationList")));
        // Unlike seed 14, a first pick with coefficient 0 is followed by two more picks here. Only
        // the scores of the picks are collected.
        assertEquals(List.of(0, 5, 0), picks.stream().map(p -> p.get("coef")).toList());
        assertCollected(slot, scores(picks));
        assertRoundClosed(game);
    }

    @Test
    public void allTrolleysOpenTheChestGame() {
        SlotActivity slot = open("gnome");
        assertTrue(spin(slot, 10).containsKey("bonusgame"));
        GnomeSafeBonusGame game = bonus(slot, GnomeSafeBonusGame.class);
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, new ArrayList<>(field(game, "mTrolleyAnimationList")));
        assertEquals(5, picks.size());
        GnomeDoorBonusGame chests = shown(field(game, "mDoorBonusGame"));
        // The chest picks are appended, so index 5 is the first pick in the chest game.
        picks.addAll(pickUntilClosed(slot, chests, field(chests, "chestAnimationList")));
        assertEquals("door", 3, picks.get(5).get("coef"));
        assertCollected(slot, scores(picks));
    }
}
