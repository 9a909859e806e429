/*
 * Plays the dolphins slot against the server reached through server(). lobby() waits for a saved
 * sign-in. open() picks dolphins by its pager dot, taps Start or Demo, and builds the SlotActivity
 * from the intent the lobby recorded. Each test seeds the server right before a spin. It then
 * compares the server's last game answer with what the slot shows: the top bar's balance text, the
 * reel symbols taken from each roll's animation indices, and the files of the shown sprites.
 * SessionData is one instance across tests, so freshSession clears its level state and listeners
 * around each test.
 */
package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.core.AppTest;
import com.core.R;
import com.core.engine.controls.GameMenuItem;
import com.core.engine.controls.buttons.Checkbox;
import com.core.engine.controls.info.InfoDisplaySprite;
import com.core.engine.scenes.InfoScene;
import com.core.engine.scenes.real.RealBonusPlayedScene;
import com.core.engine.scenes.real.RealLevelScene;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.core.games.shared.enums.GameState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays dolphins from the lobby. The game server's draws are seeded right before a spin, so its outcome
 * repeats: with the dolphins package, seed 2 gives eight losing spins in a row without the bonus, seed 38
 * a first spin that wins 15 x the bet per line on line 1.
 */
public class SlotPlayTest extends AppTest {

    private static final long LOSE = 2, WIN = 38;

    @Test
    public void opensAGameForRealMoneyAndInDemoAndLeavesBackToTheLobby() {
        ActivityController<StartActivity> lobby = lobby();
        ActivityController<SlotActivity> slot = open(lobby, R.drawable.button_start);
        assertEquals("main", account().get("mode"));
        assertEquals(money(1000, true), shownBalance(slot.get()));
        server().seed(LOSE);
        tapDrawable(slot.get(), R.drawable.button_spin);
        // Lose marks the end of a losing spin. With 9 lines at 5 each, the spin costs 45, so the
        // lobby later shows 955.
        waitUntil("a spin", () -> state(slot.get()) == GameState.Lose, 10);

        slot.get().onBackPressed();
        // Back finishes the slot. The controller is then taken through pause, stop and destroy by
        // hand before the lobby restarts and resumes.
        waitUntil("the slot closed", slot.get()::isFinishing, 10);
        slot.pause().stop().destroy();
        lobby.restart().resume();
        // The lobby counts as refreshed only once it shows 955 in the real-money format.
        waitUntil("the lobby's balance", () -> !isWaiting(lobby.get()) && shownBalance(lobby.get()).equals(money(955, true)), 20);

        SlotActivity demo = open(lobby, R.drawable.button_demo).get();
        // Demo switches the account's mode to fun and shows 100000 in the non-real format.
        assertEquals("fun", account().get("mode"));
        assertEquals(money(100000, false), shownBalance(demo));
    }

    @Test
    public void spinsStopOnTheServersSymbolsAndAWinIsShownAndCollected() {
        SlotActivity slot = open(lobby(), R.drawable.button_start).get();
        server().seed(LOSE);
        // A tap near the middle of the reel area, at (266, 143) in its local coordinates, starts a
        // spin just as the spin button does.
        float[] reels = ((IEntity) field(slot.getMainField(), "mRollsArea")).convertLocalToSceneCoordinates(266, 143);
        tap(slot, reels[0], reels[1]);
        waitUntil("a losing spin", () -> state(slot) == GameState.Lose, 10);
        Map<String, Object> answer = server().lastGameAnswer();
        assertEquals(symbols(answer), shownSymbols(slot));
        assertEquals(955.0, answer.get("balance"));
        assertEquals(money(955, true), shownBalance(slot));

        server().seed(WIN);
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("the winning line", () -> showsText(slot, "Линия 1"), 10);
        assertTrue(texts(slot).toString(), showsText(slot, "+75"));
        assertEquals(List.of("line0.png"), shownImages(field(slot.getMainField(), "mLinesArea")));
        answer = server().lastGameAnswer();
        assertEquals(List.of(1), answer.get("winLines"));
        assertEquals(List.of(75.0), answer.get("scores"));
        List<List<Integer>> shown = shownSymbols(slot);
        assertEquals(symbols(answer), shown);
        // Line 1 runs along the middle row: its first three symbols are one element.
        assertEquals(shown.get(0).get(1), shown.get(1).get(1));
        assertEquals(shown.get(0).get(1), shown.get(2).get(1));
        waitUntil("the win", () -> state(slot) == GameState.Win, 10);
        // The win display shows 75p. only once the state has reached Win.
        assertEquals("75p.", ((InfoDisplaySprite) field(slot, "mWinInfo")).getValue());

        // Spin in the Win state collects the win instead of spinning. The state returns to Normal
        // with no new server answer, and the balance reaches 985, that is 955 - 45 + 75.
        tapDrawable(slot, R.drawable.button_spin);
        assertEquals(GameState.Normal, state(slot));
        assertSame(answer, server().lastGameAnswer());
        assertEquals(985.0, answer.get("balance"));
        assertEquals(money(985, true), shownBalance(slot));
    }

    @Test
    public void betPerLineAndLinesSetTheBetTheServerTakes() {
        SlotActivity slot = open(lobby(), R.drawable.button_start).get();
        // One tap raises the bet per line from 5 to 10, so nine lines cost 90 in total.
        tap(slot, (IEntity) field(slot, "mBetButton"));
        assertTrue(texts(slot).toString(), showsText(slot, "Ставка 10p.") && showsText(slot, "90p."));
        IEntity lines = field(slot, "mLineButton");
        // The first tap shows the lines at their count of nine; the second lowers the count to
        // one.
        tap(slot, lines);
        assertTrue(slot.getMainField().areLinesShown());
        assertTrue(showsText(slot, "Линии 9"));
        tap(slot, lines);
        assertTrue(texts(slot).toString(), showsText(slot, "Линии 1"));

        server().seed(LOSE);
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("the spin", () -> state(slot) == GameState.Lose, 10);
        // One line at 10 costs 10, so 1000 - 10 = 990.
        assertEquals(990.0, server().lastGameAnswer().get("balance"));
        assertEquals(money(990, true), shownBalance(slot));
    }

    @Test
    public void maxBetSpinsAtOnceAndTheLevelItReachesShowsItsPopup() {
        SlotActivity slot = open(lobby(), R.drawable.button_start).get();
        server().seed(LOSE);
        // Max bet starts the spin at once, so the state is already Spin right after the tap, at
        // 100 per line and 900 in total.
        tapDrawable(slot, R.drawable.button_betmax);
        assertEquals(GameState.Spin, state(slot));
        assertTrue(texts(slot).toString(), showsText(slot, "Ставка 100p.") && showsText(slot, "900p."));
        waitUntil("the level popup", () -> top(slot) instanceof RealLevelScene
                && !sprites(slot, R.drawable.button_continue).isEmpty(), 10);
        // 1000 - 900 + the new level's bonus of 100; the bonus is shown once the popup is acknowledged.
        assertEquals(200.0, server().lastGameAnswer().get("balance"));
        // Until the popup is acknowledged, the top bar shows 1000 - 900 = 100; afterwards it shows
        // 200.
        assertEquals(money(100, true), shownBalance(slot));
        assertTrue(showsText(slot, "Игрок"));

        tapDrawable(slot, R.drawable.button_continue);
        // The popup counts as closed when the engine's scene has no child scene left.
        waitUntil("the popup closed", () -> !slot.getEngine().getScene().hasChildScene(), 5);
        assertEquals(money(200, true), shownBalance(slot));
    }

    @Test
    public void autoplaySpinsUntilSwitchedOff() {
        SlotActivity slot = open(lobby(), R.drawable.button_start).get();
        server().seed(LOSE);
        Checkbox autoplay = field(slot, "mAutoPlayButton");
        tap(slot, autoplay);
        assertTrue(autoplay.isChecked());
        // Experience from the last answer grows with each spin; reaching 90 is taken as two spins
        // done.
        waitUntil("two spins", () -> experience() >= 90, 20);
        tap(slot, autoplay);
        assertFalse(autoplay.isChecked());
        // Switching autoplay off does not cut the spin in progress, so the test waits for that
        // spin to end in Lose.
        waitUntil("the last spin", () -> state(slot) == GameState.Lose, 10);
        double spun = experience();
        run(5);
        // Five more seconds with no change in experience show that no further spin started, and
        // the spin button must be enabled again.
        assertEquals(spun, experience(), 0);
        assertTrue(((ButtonSprite) field(slot, "mSpinButton")).isEnabled());
    }

    @Test
    public void paytableShowsItsPagesAndCloses() {
        SlotActivity slot = open(lobby(), R.drawable.button_start).get();
        tap(slot, (IEntity) field(slot, "mInfoButton"));
        waitUntil("the paytable", () -> top(slot) instanceof InfoScene && !shownImages(top(slot)).isEmpty(), 5);
        run(0.5);
        List<String> pages = new ArrayList<>();
        // Three taps at the right edge and one at the left, all at y 440. The third right tap goes
        // past page1 and leaves only info.png, and the left tap brings page1 back.
        for (float x : new float[] {740, 740, 740, 60}) {
            tap(slot, x, 440);
            pages.add(shownImages(top(slot)).toString());
        }
        assertEquals(List.of("[info.png, page0.png]", "[info.png, page1.png]", "[info.png]", "[info.png, page1.png]"), pages);
        // The tap at the top right closes the paytable, leaving no child scene.
        tap(slot, 740, 40);
        assertFalse(slot.getEngine().getScene().hasChildScene());
    }

    @Test
    public void losingTheLastMoneyOffersTheCashier() {
        ActivityController<StartActivity> lobby = lobby();
        // The server balance is set to 1 before the slot opens. The losing spin's answer must
        // report 0, which brings up the bankrupt popup.
        server().setBalance(login(lobby.get()), 1);
        SlotActivity slot = open(lobby, R.drawable.button_start).get();
        server().seed(LOSE);
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("the bankrupt popup", () -> !sprites(slot, R.drawable.popup_bankrupt_bg).isEmpty(), 10);
        assertEquals(0.0, server().lastGameAnswer().get("balance"));

        tapDrawable(slot, R.drawable.button_cashier);
        Intent cashier = shadowOf(slot).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        // The cashier is asked to open on tab 1.
        assertEquals(1, cashier.getIntExtra("tabId", -1));
    }

    @Test
    public void aSpinInAGameSessionTheServerForgotStartsANewSessionAndSpinsAgain() {
        ActivityController<StartActivity> lobby = lobby();
        SlotActivity slot = open(lobby, R.drawable.button_start).get();
        // The server drops the account's game sessions after the slot has loaded. The spin must
        // still end with the usual 955 and matching symbols, so the slot starts a new session and
        // spins again.
        server().forgetGameSessions(login(lobby.get()));
        server().seed(LOSE);
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("the spin", () -> state(slot) == GameState.Lose, 20);
        assertEquals(955.0, server().lastGameAnswer().get("balance"));
        assertEquals(symbols(server().lastGameAnswer()), shownSymbols(slot));
    }

    /**
     * The level bonus is held until the real-money bets placed after it reach ten times its sum; the spin that
     * completes them shows it as withdrawable.
     */
    @Test
    public void aLevelBonusWageredThroughShowsItIsWithdrawable() {
        ActivityController<StartActivity> lobby = lobby();
        // From 2250, max bet comes to 125 per line, so nine lines take 1125.
        server().setBalance(login(lobby.get()), 2250);
        SlotActivity slot = open(lobby, R.drawable.button_start).get();
        server().seed(LOSE);
        tapDrawable(slot, R.drawable.button_betmax);
        waitUntil("the level popup", () -> !sprites(slot, R.drawable.button_continue).isEmpty(), 10);
        // 2250 - 9 x 125 + the level bonus of 100, which is not withdrawable yet.
        assertEquals(1225.0, account().get("balance_main"));
        // balance_actual leaves out the held bonus: 1225 - 100 = 1125.
        assertEquals(1125.0, account().get("balance_actual"));
        tapDrawable(slot, R.drawable.button_continue);
        waitUntil("the popup closed", () -> !slot.getEngine().getScene().hasChildScene(), 5);

        // A second max bet of 1125 exceeds ten times the bonus, which is 1000, so this spin
        // completes the wagering.
        tapDrawable(slot, R.drawable.button_betmax);
        waitUntil("the bonus popup", () -> top(slot) instanceof RealBonusPlayedScene
                && !sprites(slot, R.drawable.button_great).isEmpty(), 10);
        assertTrue(texts(slot).toString(), showsText(slot, "\"Бонус за уровень 2\" доступен для вывода")
                && showsText(slot, StringUtil.formatMoney(100, true)));
        // Both balances are 100: 1225 - 1125 leaves only the bonus, now counted as withdrawable.
        assertEquals(100.0, account().get("balance_main"));
        assertEquals(100.0, account().get("balance_actual"));
        tapDrawable(slot, R.drawable.button_great);
        waitUntil("the popup closed", () -> !slot.getEngine().getScene().hasChildScene(), 5);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * SessionData outlives a test's app, while a new process has no level and no listeners: the level a
     * test reached would change for the next test's new user, and the activities of earlier tests, still
     * listening, would take the level change from the slot.
     */
    @Before
    @After
    public void freshSession() throws ReflectiveOperationException {
        SessionData session = SessionData.getInstance();
        // Five fields are reset by reflection. Sets are cleared in place, mLevelChanged is set to
        // false, and the rest are set to null.
        for (String name : new String[] {"mUserLevel", "mPrevUserLevel", "mLevelChanged", "mMoneyListeners", "mLevelListeners"}) {
            Field field = SessionData.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(session) instanceof Set) {
                ((Set<?>) field.get(session)).clear();
            } else {
                field.set(session, name.equals("mLevelChanged") ? false : null);
            }
        }
    }

    private static ActivityController<StartActivity> lobby() {
        ActivityController<StartActivity> lobby = Robolectric.buildActivity(StartActivity.class).setup();
        // Same readiness rule as elsewhere, but successLogin is read from the SlotEngine
        // preferences by name.
        waitUntil("the lobby", () -> ((AtomicBoolean) field(lobby.get(), "mIsLoaded")).get() && !isWaiting(lobby.get())
                && lobby.get().getSharedPreferences("SlotEngine", 0).getBoolean("successLogin", false), 60);
        return lobby;
    }

    /** In the lobby: dolphins' pager dot, then Start or Demo; the slot the lobby starts, loaded. */
    private static ActivityController<SlotActivity> open(ActivityController<StartActivity> controller, int button) {
        StartActivity lobby = controller.get();
        List<GameMenuItem> items = field(lobby, "mItems");
        int index = 0;
        // The item list must contain dolphins; its index in the list is also the index of its dot
        // under mPager.
        while (!items.get(index).getHolder().getId().equals("dolphins")) {
            index++;
        }
        tap(lobby, ((IEntity) field(lobby, "mPager")).getChildByIndex(index));
        // Waits until the row has stopped repositioning and the requested button shows for the
        // selected item.
        waitUntil("dolphins selected", () -> !((AtomicBoolean) field(lobby, "mIsRepositioning")).get()
                && !sprites(lobby, button).isEmpty(), 10);
        tapDrawable(lobby, button);
        waitUntil("the slot started", () -> shadowOf(lobby).peekNextStartedActivity() != null, 20);
        Intent intent = shadowOf(lobby).getNextStartedActivity();
        // The lobby is paused and stopped as it would be behind the slot, but kept alive so that a
        // test can restart it.
        controller.pause().stop();
        // Recording the last answer before the slot starts lets the wait tell the slot's own first
        // answer apart from an older one.
        Object before = server().lastGameAnswer();
        ActivityController<SlotActivity> slot = Robolectric.buildActivity(SlotActivity.class, intent).setup();
        // The slot counts as ready only when it is loaded, nothing is waiting, a new answer has
        // come, its state is Normal and its own scene is the engine's scene.
        waitUntil("the slot loaded", () -> (Boolean) field(slot.get(), "mSlotLoaded") && !isWaiting(slot.get())
                && server().lastGameAnswer() != before && state(slot.get()) == GameState.Normal
                && slot.get().getEngine().getScene() == field(slot.get(), "mScene"), 60);
        run(0.5);
        return slot;
    }

    private static String login(StartActivity lobby) {
        return lobby.getSharedPreferences("SlotEngine", 0).getString("login", "");
    }

    private static GameState state(SlotActivity slot) {
        return field(slot, "mState");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> account() {
        return (Map<String, Object>) server().lastGameAnswer().get("account");
    }

    @SuppressWarnings("unchecked")
    private static double experience() {
        Map<String, Object> answer = server().lastGameAnswer();
        // Returns 0 before any answer has arrived, so the autoplay wait can poll before the first
        // spin.
        return answer == null ? 0 : ((Number) ((Map<String, Object>) answer.get("level")).get("exp")).doubleValue();
    }

    private static String money(double value, boolean real) {
        // Uses the top bar's own formatting so that the comparison matches its text exactly; real
        // picks the real-money or the demo format.
        return StringUtil.formatMoneyForTopBar(value, real);
    }

    private static String shownBalance(BaseActivity activity) {
        return ((InfoDisplaySprite) field(field(activity, "mTopBar"), "mMoneyInfo")).getText();
    }

    /** The answer's symbols, reel by reel, as the client's element indices (server symbol - 1). */
    @SuppressWarnings("unchecked")
    private static List<List<Integer>> symbols(Map<String, Object> answer) {
        // The answer lists 15 symbols, three for each of five reels. Index i goes to reel i / 3 as
        // the server value minus 1; for example, symbol 7 lands on reel 2, row 1.
        List<Object> symbols = (List<Object>) answer.get("symbols");
        List<List<Integer>> reels = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            if (i % 3 == 0) {
                reels.add(new ArrayList<>());
            }
            reels.get(i / 3).add((Integer) symbols.get(i) - 1);
        }
        return reels;
    }

    /** What each reel shows, top to bottom (its animation's visible rows). */
    private static List<List<Integer>> shownSymbols(SlotActivity slot) {
        List<?> rolls = field(field(slot.getMainField(), "mRollsArea"), "mRolls");
        List<List<Integer>> shown = new ArrayList<>();
        for (Object roll : rolls) {
            List<Integer> rows = field(field(roll, "mAnimation"), "mIndices");
            // The last three indices of a roll's animation are its visible rows. They are copied
            // so that later spins cannot change the result.
            shown.add(new ArrayList<>(rows.subList(rows.size() - 3, rows.size())));
        }
        return shown;
    }

    /** The image files of the sprites shown under root. */
    private static List<String> shownImages(IEntity root) {
        List<String> names = new ArrayList<>();
        // Only sprites whose texture region has a file source give a name; all others are skipped.
        for (IEntity e : find(root, e -> e instanceof Sprite && ((Sprite) e).getTextureRegion() instanceof TextureRegion)) {
            Object source = ((TextureRegion) ((Sprite) e).getTextureRegion()).getSource();
            if (source instanceof FileBitmapTextureAtlasSource) {
                names.add(((FileBitmapTextureAtlasSource) source).getFile().getName());
            }
        }
        return names;
    }
}
