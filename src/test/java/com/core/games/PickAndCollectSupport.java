package com.core.games;

import static org.junit.Assert.assertEquals;

import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.info.InfoDisplaySprite;
import com.core.engine.utils.StringUtil;
import com.core.games.shared.Game;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.enums.GameState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Shared steps of the double and bonus tests of fruit2, garage, gnome, haunter, island, keks and
 * luckylady: a game opened from the lobby, spins on a seeded game server, the balance shown.
 */
public abstract class PickAndCollectSupport extends BonusTest {

    /** A seeded spin that wins, until its win is shown and may be doubled. */
    protected static void spinToWin(SlotActivity slot, long seed) {
        spin(slot, seed);
        waitUntil("the win", () -> state(slot) == GameState.Win, 10);
    }

    /**
     * A pick in a five-card double (opened first from the slot's win): the server seeded, the
     * card at index tapped once the cards are dealt; waits for the result state. The double prize
     * shown then.
     */
    protected static double pick(SlotActivity slot, int card, long seed, GameState result) {
        if (!slot.getDoubleGame().isShown()) {
            tapDrawable(slot, R.drawable.button_double);
        }
        waitUntil("the cards", () -> !blocked(slot.getDoubleGame()), 10);
        server().seed(seed);
        tap(slot, ((List<IEntity>) field(slot.getDoubleGame(), "mCardAreas")).get(card));
        waitUntil("the double's result", () -> state(slot) == result, 10);
        return field(slot, "mDoubleWinPrize");
    }

    /** The bonus game the spin's keyword started, once it is shown and takes touches. */
    protected static <B extends BonusGame> B bonus(SlotActivity slot, Class<B> type) {
        waitUntil("the bonus game", () -> type.isInstance(field(slot, "mCurrentBonusGame"))
                && ((Game) field(slot, "mCurrentBonusGame")).isShown() && !blocked(field(slot, "mCurrentBonusGame")), 30);
        return field(slot, "mCurrentBonusGame");
    }

    /** A game that another one opens, once it is shown and takes touches. */
    protected static <G extends Game> G shown(G game) {
        waitUntil("the next game", () -> game.isShown() && !blocked(game), 30);
        return game;
    }

    /**
     * Taps the choices in turn, each once the game takes touches again, until the game closes or
     * takes no more picks; the server's answers to the picks.
     */
    protected static List<Map<String, Object>> pickUntilClosed(SlotActivity slot, Game game, List<? extends IEntity> choices) {
        List<Map<String, Object>> answers = new ArrayList<>();
        for (IEntity choice : choices) {
            waitUntil("the next pick", () -> !game.isShown() || !blocked(game), 30);
            run(0.2); // a close is posted to the next tick
            if (!game.isShown()) {
                break;
            }
            Object before = server().lastGameAnswer();
            tap(slot, choice);
            if (server().lastGameAnswer() == before && !blocked(game)) {
                break; // the game takes no more picks
            }
            waitUntil("the pick's answer", () -> server().lastGameAnswer() != before, 10);
            answers.add(server().lastGameAnswer());
            run(2.6); // as a player who watches the pick play out; a safe game's win timeout unblocks after 2.5 s
        }
        waitUntil("the bonus closed", () -> !game.isShown(), 30);
        return answers;
    }

    /** The image files of the sprites shown under root. */
    protected static List<String> images(IEntity root) {
        List<String> names = new ArrayList<>();
        for (IEntity e : find(root, e -> e instanceof Sprite)) {
            ITextureRegion region = ((Sprite) e).getTextureRegion();
            Object source = region instanceof TiledTextureRegion ? ((TiledTextureRegion) region).getSource()
                    : region instanceof TextureRegion ? ((TextureRegion) region).getSource() : null;
            if (source instanceof FileBitmapTextureAtlasSource) {
                names.add(((FileBitmapTextureAtlasSource) source).getFile().getName());
            }
        }
        return names;
    }

    /** Every answer the server gives until cond holds (e.g. free spins playing on their own). */
    protected static List<Map<String, Object>> answersUntil(BooleanSupplier cond, int seconds) {
        List<Map<String, Object>> answers = new ArrayList<>();
        Map<String, Object> before = server().lastGameAnswer();
        waitUntil("the answers", () -> {
            Map<String, Object> last = server().lastGameAnswer();
            if (last != (answers.isEmpty() ? before : answers.get(answers.size() - 1))) {
                answers.add(last);
            }
            return cond.getAsBoolean();
        }, seconds);
        return answers;
    }

    /** The sum of the answers' scores. */
    protected static double scores(List<Map<String, Object>> answers) {
        return answers.stream().mapToDouble(a -> ((Number) a.get("scores")).doubleValue()).sum();
    }

    /**
     * Back in the slot after a bonus: the win shown (when prize is given), then collected, and the
     * balance shown as the server has it.
     */
    protected static void assertCollected(SlotActivity slot, Double prize) {
        waitUntil("the slot's win", () -> state(slot) == GameState.Win, 30);
        if (prize != null) {
            assertEquals(StringUtil.formatMoney(prize, true), ((InfoDisplaySprite) field(slot, "mWinInfo")).getValue());
        }
        tapDrawable(slot, R.drawable.button_spin);
        assertEquals(GameState.Normal, state(slot));
        assertBalanceFollowsServer(slot);
    }

}
