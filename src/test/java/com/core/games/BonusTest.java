package com.core.games;

import static org.junit.Assert.assertEquals;

import com.core.AppTest;
import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.info.InfoDisplaySprite;
import com.core.engine.server.ParseResponseException;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.core.games.listeners.OnServerResponseListener;
import com.core.games.shared.Game;
import com.core.games.shared.enums.GameState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;

/**
 * The double and bonus tests: a game opened as the lobby opens it, spins whose draws the stand-in's seed
 * fixes, the slot's state and the money it shows.
 */
public abstract class BonusTest extends AppTest {

    /** SessionData outlives a test's app: a level reached in one test would show a level change in the next. */
    @Before
    @After
    public void forgetTheLevel() throws ReflectiveOperationException {
        for (String name : new String[] {"mUserLevel", "mPrevUserLevel", "mLevelChanged"}) {
            Field field = SessionData.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(SessionData.getInstance(), name.equals("mLevelChanged") ? false : null);
        }
    }

    protected static SlotActivity open(String id) {
        SlotActivity slot = openSlot(id);
        run(0.5);
        return slot;
    }

    /** Seeds the game server's draws, spins and waits until the reels have stopped on its answer. */
    protected static Map<String, Object> spin(SlotActivity slot, long seed) {
        server().seed(seed);
        Object before = server().lastGameAnswer();
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("the spin", () -> server().lastGameAnswer() != before && state(slot) != GameState.Spin, 30);
        return server().lastGameAnswer();
    }

    protected static GameState state(SlotActivity slot) {
        return field(slot, "mState");
    }

    /** Whether the game's blocker takes the touches. */
    protected static boolean blocked(Object game) {
        return field(game, "mBlockScreen");
    }

    /** The win field under the reels: its value (the prize). */
    protected static String shownWin(SlotActivity slot) {
        return ((InfoDisplaySprite) field(slot, "mWinInfo")).getValue();
    }

    protected static String shownBalance(SlotActivity slot) {
        return ((InfoDisplaySprite) field(field(slot, "mTopBar"), "mMoneyInfo")).getText();
    }

    /**
     * The server has closed the game's bonus round: one more pick, asked as the game's own data source
     * asks for its picks, is answered game__no_bonus.
     */
    protected static void assertRoundClosed(Game game) {
        List<Throwable> heard = new ArrayList<>();
        game.getDataSource().setServerResponseListener(new OnServerResponseListener() {
            @Override
            public void onReady() {
                heard.add(null);
            }

            @Override
            public void onFail(Throwable e) {
                heard.add(e);
            }
        });
        game.getDataSource().turnOnGame();
        waitUntil("the server's answer", () -> !heard.isEmpty(), 10);
        assertEquals("game__no_bonus", heard.get(0) instanceof ParseResponseException e ? e.getSysName() : "an answer");
    }

    /**
     * The balance in the top bar equals the account's after the server's last answer (a fruit2 spin's own
     * balance leaves out its bonus round's wins).
     */
    protected static void assertBalanceFollowsServer(SlotActivity slot) {
        double balance = ((Number) ((Map<?, ?>) server().lastGameAnswer().get("account")).get("balance_main")).doubleValue();
        assertEquals(StringUtil.formatMoneyForTopBar(balance, true), shownBalance(slot));
    }
}
