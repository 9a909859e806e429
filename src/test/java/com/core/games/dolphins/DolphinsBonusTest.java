/*
 * Plays the dolphins red/black double twice, won and then lost, and the free spins. Each step
 * checks the server's balance from its latest answer against the prize and the top bar the slot
 * shows. Each draw is fixed by seeding the server just before the tap that asks for it.
 */
package com.core.games.dolphins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.games.ChoiceBonusSupport;
import com.core.games.dolphins.bonus.DolphinsBonusGame;
import com.core.games.shared.doubles.RedBlackDoubleGame;
import com.core.games.shared.enums.GameState;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;

/**
 * Dolphins: the shared red/black double and the shared free spins. Seeds: 38 gives a first spin that
 * wins 75; 1 the free spins' keyword; then a double drawn after seed 1 is won, after 4102 lost.
 */
public class DolphinsBonusTest extends ChoiceBonusSupport {

    @Test
    public void redBlackDoubleWonThenTakenAndLostBackToTheSlot() {
        SlotActivity slot = open("dolphins");
        // The spin's answer balance is 1030 before any double.
        assertEquals(1030.0, balance(spin(slot, 38)), 0);
        waitUntil("the win", () -> state(slot) == GameState.Win, 10);

        RedBlackDoubleGame game = startDouble(slot);
        // Seeding after the double is open fixes the colour drawn for this tap, not the spin
        // before it.
        server().seed(1);
        tap(slot, (IEntity) field(game, "mRedButton"));
        waitUntil("the double won", () -> state(slot) == GameState.DoubleWin, 10);
        // Winning the double adds the 75 at stake to the balance, from 1030 to 1105, while the
        // prize shown doubles to 150.
        assertEquals(1105.0, balance(server().lastGameAnswer()), 0);
        assertEquals(prize(150), shownWin(slot));
        // The next round: the prize at stake and what it would pay.
        assertEquals(List.of("150", "300"), find(game, e -> e instanceof Text).stream()
                .map(e -> ((Text) e).getText().toString()).collect(Collectors.toList()));
        // Tapping spin takes the doubled prize; collect then checks the top bar against the
        // server's balance.
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("the double closed", () -> !game.isShown(), 5);
        collect(slot);

        assertEquals(1135.0, balance(spin(slot, 38)), 0);
        waitUntil("the win", () -> state(slot) == GameState.Win, 10);
        startDouble(slot);
        server().seed(4102);
        tap(slot, (IEntity) field(game, "mBlackButton"));
        // A lost double has no win state to wait for: the slot goes straight back to Normal.
        waitUntil("the double lost", () -> state(slot) == GameState.Normal && !game.isShown(), 10);
        assertEquals(0, server().lastGameAnswer().get("win"));
        collect(slot);
        // The lost double takes the 75 back, so the 1135 after the second spin falls to 1060.
        assertEquals(money(1060), shownBalance(slot));
    }

    @Test
    public void freeSpinsPlayToTheEndAndTheirWinIsShownInTheSlot() {
        SlotActivity slot = open("dolphins");
        Map<String, Object> spin = spin(slot, 1);
        assertTrue(spin.containsKey("freegame"));
        playFreeSpins(slot, spin, DolphinsBonusGame.class, "TOTAL WIN ");
    }

    private static RedBlackDoubleGame startDouble(SlotActivity slot) {
        tapDrawable(slot, R.drawable.button_double);
        // The cast holds only while dolphins uses the shared red/black double; the red and black
        // buttons are read from this type.
        RedBlackDoubleGame game = (RedBlackDoubleGame) slot.getDoubleGame();
        waitUntil("the double game", game::isShown, 5);
        return game;
    }
}
