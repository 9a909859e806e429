package com.core.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.engine.utils.StringUtil;
import com.core.games.shared.Game;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.enums.GameState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;

/**
 * Helpers for the bonus and double tests of alcatraz, bananas, bookofra, climber, columbus, dolphins
 * and fruit: a game opened as the lobby opens it, spins whose draws the stand-in's seed fixes, and
 * the slot's state, bonus game and shown money.
 */
public abstract class ChoiceBonusSupport extends BonusTest {

    /** Waits until the spin's bonus game is shown (it starts 5 s after the win sequence reaches it). */
    protected static <T extends BonusGame> T bonus(SlotActivity slot, Class<T> type) {
        waitUntil("the bonus game", () -> type.isInstance(field(slot, "mCurrentBonusGame"))
                && ((BonusGame) field(slot, "mCurrentBonusGame")).isShown(), 30);
        return type.cast(field(slot, "mCurrentBonusGame"));
    }

    /**
     * Waits until the bonus has closed and the slot is back, showing the spin's and the bonus's
     * win; takes it (see collect).
     */
    protected static void backToSlot(SlotActivity slot, Map<String, Object> spin, int seconds) {
        waitUntil("the slot back", () -> field(slot, "mCurrentBonusGame") == null && state(slot) == GameState.Win, seconds);
        assertEquals(prize(balance(server().lastGameAnswer()) - balance(spin) + lineWins(spin)), shownWin(slot));
        collect(slot);
    }

    /** Takes a shown win (spin in Win) and checks that the top bar shows the server's balance. */
    protected static void collect(SlotActivity slot) {
        if (state(slot) == GameState.Win) {
            tapDrawable(slot, R.drawable.button_spin);
        }
        waitUntil("the win taken and the slot ready for a spin", () -> state(slot) == GameState.Normal, 5);
        assertEquals(money((Double) server().lastGameAnswer().get("balance")), shownBalance(slot));
    }

    /**
     * Plays free spins (they start by themselves) to the last one and the result board with the
     * bonus's total, back to the slot (see backToSlot).
     */
    protected static void playFreeSpins(SlotActivity slot, Map<String, Object> spin,
            Class<? extends FreeSpinsBonusGame> type, String boardLabel) {
        FreeSpinsBonusGame game = bonus(slot, type);
        waitUntil("the last free spin", () -> Integer.valueOf(1).equals(server().lastGameAnswer().get("last")), 120);
        String total = StringUtil.formatMoney(balance(server().lastGameAnswer()) - balance(spin), false);
        waitUntil("the result board", () -> showsText(slot, boardLabel + total), 20);
        assertImagesShown(game);
        backToSlot(slot, spin, 10);
    }

    /** The spin's line wins. */
    protected static double lineWins(Map<String, Object> spin) {
        return ((List<?>) spin.get("scores")).stream().mapToDouble(s -> ((Number) s).doubleValue()).sum();
    }

    /**
     * Waits until the bonus takes a pick (its animations done), as a player waits, then taps a
     * door, stone, rope... and waits for the server's answer.
     */
    protected static Map<String, Object> pick(SlotActivity slot, BooleanSupplier ready, IEntity what) {
        waitUntil("the bonus ready for a pick", ready, 20);
        Object before = server().lastGameAnswer();
        tap(slot, what);
        waitUntil("the pick's answer", () -> server().lastGameAnswer() != before, 10);
        return server().lastGameAnswer();
    }

    /** The doors (stones, ropes...) a choice bonus shows, in the order of its settings. */
    @SuppressWarnings("unchecked")
    protected static List<IEntity> doors(Game game) {
        return new ArrayList<>((List<IEntity>) field(game, "mDoorAnimationList"));
    }

    /** Fails when a sprite under root shows an empty image (its file missing from the package). */
    protected static void assertImagesShown(IEntity root) {
        List<IEntity> empty = find(root, e -> e instanceof Sprite
                && (((Sprite) e).getTextureRegion().getWidth() == 0 || ((Sprite) e).getTextureRegion().getHeight() == 0));
        assertTrue("empty images: " + empty, empty.isEmpty());
    }

    /** Money as the top bar shows it. */
    protected static String money(double value) {
        return StringUtil.formatMoneyForTopBar(value, true);
    }

    /** Money as the info fields under the reels show it. */
    protected static String prize(double value) {
        return StringUtil.formatMoney(value, true);
    }

    protected static double balance(Map<String, Object> answer) {
        return ((Number) answer.get("balance")).doubleValue();
    }

}
