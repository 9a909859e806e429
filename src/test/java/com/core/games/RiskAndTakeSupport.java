package com.core.games;

import static org.junit.Assert.assertEquals;

import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.games.shared.Game;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.doubles.DoubleGame;
import com.core.games.shared.enums.GameState;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;

/**
 * The bonus and double tests of monkey, oliversbar, pirate, resident, secretelixir, sharky and
 * sweetlife: a game opened from the lobby, spins whose outcome the game server's seed fixes, the
 * bonus or double game they lead to, and the slot the player comes back to.
 */
public abstract class RiskAndTakeSupport extends BonusTest {

    /** Spins a win and waits until it can be taken or doubled. */
    protected static void spinWin(SlotActivity slot, long seed) {
        spin(slot, seed);
        waitUntil("the win", () -> state(slot) == GameState.Win, 20);
    }

    /** Spins the bonus's keyword and waits until the bonus game is shown. */
    protected static <B extends BonusGame> B spinBonus(SlotActivity slot, long seed, String keyword) {
        assertEquals(1, spin(slot, seed).get(keyword));
        waitUntil("the bonus", () -> field(slot, "mCurrentBonusGame") != null
                && ((BonusGame) field(slot, "mCurrentBonusGame")).isShown() && !blocked(field(slot, "mCurrentBonusGame")), 20);
        return field(slot, "mCurrentBonusGame");
    }

    /** Taps the double button after a win: the double game shown. */
    protected static <D extends DoubleGame> D openDouble(SlotActivity slot) {
        tapDrawable(slot, R.drawable.button_double);
        D game = field(slot, "mDoubleGame");
        waitUntil("the double game", () -> game.isShown() && state(slot) == GameState.Double, 5);
        return game;
    }

    /** Taps the doors (ropes, chests...) a choice bonus shows, one after another, each once its last pick has played out. */
    protected static void pick(SlotActivity slot, Game game, int... doors) {
        pick(slot, game, () -> true, doors);
    }

    /** As pick, a pick having played out only when ready also holds (or the game is gone). */
    protected static void pick(SlotActivity slot, Game game, BooleanSupplier ready, int... doors) {
        List<IEntity> shown = field(game, "mDoorAnimationList");
        for (int door : doors) {
            press(slot, game, shown.get(door), ready);
        }
    }

    /** Taps what the game asks for and waits until the server has answered and the game takes taps again or is gone. */
    protected static void press(SlotActivity slot, Game game, IEntity what, BooleanSupplier ready) {
        Object before = server().lastGameAnswer();
        tap(slot, what);
        waitUntil("the answer played out", () -> server().lastGameAnswer() != before
                && (!blocked(game) && ready.getAsBoolean() || !game.isShown()), 20);
    }

    /**
     * Taps a choice of the double game. A win (or a five-card tie) shows the prize to take or risk
     * again, prize; a loss (prize null) goes back to the slot with the server's balance.
     */
    protected static void risk(SlotActivity slot, DoubleGame game, IEntity choice, String prize) {
        Object before = server().lastGameAnswer();
        tap(slot, choice);
        waitUntil("the double played out", () -> server().lastGameAnswer() != before && !blocked(game) && (prize == null
                ? !game.isShown() && state(slot) == GameState.Normal : game.isShown() && prize.equals(shownWin(slot))), 20);
        if (prize == null) {
            assertBalanceFollowsServer(slot);
        }
    }

    /** Taps spin to take the win: back on the slot with the server's balance. */
    protected static void take(SlotActivity slot) {
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("the win taken", () -> state(slot) == GameState.Normal && field(slot, "mCurrentBonusGame") == null
                && !((DoubleGame) field(slot, "mDoubleGame")).isShown(), 5);
        assertBalanceFollowsServer(slot);
    }

    /** Back on the slot after a bonus: the bonus's prize is the win to take. */
    protected static void assertPrizeTaken(SlotActivity slot, String prize) {
        waitUntil("back to the slot", () -> field(slot, "mCurrentBonusGame") == null && state(slot) == GameState.Win, 30);
        assertEquals(prize, shownWin(slot));
        take(slot);
    }

    /** The element indices a reel of a field shows, top to bottom. */
    protected static List<Integer> shownReel(Object mainField, int reel) {
        List<?> rolls = field(field(mainField, "mRollsArea"), "mRolls");
        List<Integer> rows = field(field(rolls.get(reel), "mAnimation"), "mIndices");
        return rows.subList(rows.size() - 3, rows.size());
    }

}
