/*
 * Checks the garage slot's card double, its box bonus and its key bonus against seeded server
 * answers. The key test first sets the static key counter in GarageDataSource, so its result
 * depends on that counter being reset before the spin.
 */
package com.core.games.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.games.PickAndCollectSupport;
import com.core.games.garage.bonus.GarageBoxBonusGame;
import com.core.games.garage.bonus.GarageKeyBonusGame;
import com.core.games.garage.data.GarageDataSource;
import com.core.games.shared.enums.GameState;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.junit.Test;

public class GarageBonusTest extends PickAndCollectSupport {

    @Test
    public void fiveCardsDoubleWinsAndLoses() {
        SlotActivity slot = open("garage");
        spinToWin(slot, 16);
        // A tie (the dealer's rank again) goes forward: the prize stays, the next round is dealt.
        assertEquals(75.0, pick(slot, 0, 3, GameState.Double), 0);
        // The win after the tie doubles the kept 75 to 150. The round then waits for the spin
        // button, and tapping it hides the double instead of dealing again.
        assertEquals(150.0, pick(slot, 0, 1, GameState.DoubleWin), 0);
        waitUntil("the next cards", () -> !blocked(slot.getDoubleGame()), 10);
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("back to the slot", () -> !slot.getDoubleGame().isShown(), 10);
        assertEquals(GameState.Normal, state(slot));
        assertBalanceFollowsServer(slot);

        spinToWin(slot, 16);
        assertEquals(0.0, pick(slot, 0, 1, GameState.DoubleLose), 0);
        waitUntil("back to the slot", () -> !slot.getDoubleGame().isShown() && state(slot) == GameState.Normal, 10);
        assertBalanceFollowsServer(slot);
    }

    @Test
    public void boxBonusOpensBoxesUntilTheStop() {
        SlotActivity slot = open("garage");
        assertTrue(spin(slot, 6).containsKey("boxbonus"));
        GarageBoxBonusGame game = bonus(slot, GarageBoxBonusGame.class);
        // Picks the doors in list order until the game closes; the last answer's item 0 is the
        // stop.
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, field(game, "mDoorAnimationList"));
        assertEquals(0, picks.get(picks.size() - 1).get("item"));
        assertCollected(slot, scores(picks));
    }

    @Test
    public void keysCollectedOnTheReelsGiveTheKeyBonusItsSuperKey() {
        SlotActivity slot = open("garage");
        // The key counter is static state shared across tests, so it is reset and then raised to
        // eight before the spin.
        GarageDataSource.resetKeyCount();
        for (int i = 0; i < 8; i++) { // as after eight spins that showed a key
            GarageDataSource.increaseKeyCount();
        }
        assertTrue(spin(slot, 12).containsKey("keybonus"));
        waitUntil("the collected keys", () -> images(slot.getMainField()).contains("superkey.png"), 10);
        // There are nine key images: the eight counted before the spin plus the one the spin
        // showed.
        assertEquals(9, Collections.frequency(images(slot.getMainField()), "key.png"));
        GarageKeyBonusGame game = bonus(slot, GarageKeyBonusGame.class);
        IEntity shelf = field(game, "mLeftShelf");
        // The super key is picked first, then the left shelf four times. Their coefficients come
        // back in that order as 10, 4, 3, 4 and 2, and afterwards the counter is back to 0.
        List<Map<String, Object>> picks = pickUntilClosed(slot, game, List.of(field(game, "mSuperKey"), shelf, shelf, shelf, shelf));
        assertEquals(List.of(10, 4, 3, 4, 2), picks.stream().map(p -> p.get("coef")).toList());
        assertEquals(0, GarageDataSource.getKeyCount());
        assertCollected(slot, 1 + scores(picks)); // the key the spin showed pays 1
    }
}
