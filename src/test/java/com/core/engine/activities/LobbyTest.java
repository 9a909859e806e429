package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.core.AppTest;
import com.core.R;
import com.core.engine.controls.GameMenuItem;
import com.core.engine.utils.SessionData;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.andengine.audio.music.Music;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LobbyTest extends AppTest {

    @Test
    public void firstStartRegistersAndShowsTheLobbyWithTheBalance() {
        int registered = server().registrations().size();
        StartActivity lobby = startLobby();

        List<Map<String, String>> registrations = server().registrations();
        assertEquals(registered + 1, registrations.size());
        assertEquals(1000, SessionData.getInstance().getMoney(), 1e-5);
        List<GameMenuItem> items = field(lobby, "mItems");
        Set<String> shown = items.stream().map(item -> item.getHolder().getId()).collect(Collectors.toSet());
        assertTrue(shown.containsAll(Arrays.asList(new File("src/main/assets/defaultGames").list())));
        assertTrue(texts(lobby).toString(), showsText(lobby, "1000") || showsText(lobby, "1 000"));
    }

    /**
     * A later start keeps the saved sign-in (successLogin): no sign-in, no new account; the account's
     * data loads on the saved session.
     */
    @Test
    public void laterStartKeepsTheSavedSignIn() {
        ActivityController<StartActivity> first = open();
        lobby(first.get());
        int registered = server().registrations().size();
        first.pause().stop().destroy();

        StartActivity lobby = lobby(open().get());
        assertEquals(registered, server().registrations().size());
        assertTrue(showsText(lobby, "1 000"));
    }

    /** The stand-in restarts and forgets the session: the server error's Repeat signs in by the saved key. */
    @Test
    public void serverErrorRepeatSignsInWithTheSavedKey() throws Exception {
        ActivityController<StartActivity> first = open();
        String fkey = lobby(first.get()).getPreferences().getString("fkey", "");
        int registered = server().registrations().size();
        first.pause().stop().destroy();
        server().stop();
        server().start();

        StartActivity later = open().get();
        AlertDialog error = dialog(later.getString(R.string.alert_message_server_error), null);
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        lobby(later);
        assertEquals(registered, server().registrations().size());
        assertEquals(fkey, later.getPreferences().getString("fkey", ""));
    }

    /** Server away: the reconnect popup without network, the unavailable dialog with it; each retries. */
    @Test
    public void serverAwayShowsTheReconnectPopupThenTheUnavailableDialogAndTheRetrySignsIn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server().stop();
        StartActivity lobby = open().get();
        AlertDialog away;
        try {
            waitUntil("the reconnect popup", () -> !sprites(lobby, R.drawable.button_reconnect).isEmpty(), 60);
            shadowOf(connectivity).setActiveNetworkInfo(network);
            tapDrawable(lobby, R.drawable.button_reconnect);
            away = dialog(lobby.getString(R.string.alert_message_server_unavailable), null);
        } finally {
            server().start();
        }
        away.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        lobby(lobby);

        // The settings file was out of reach too, so no cashier: the demo balance shows, an icon tap
        // selects a game, a second one plays it in demo.
        assertTrue(showsText(lobby, "100 000"));
        List<GameMenuItem> items = field(lobby, "mItems");
        tap(lobby, items.get(1));
        run(1);
        assertEquals(1, (int) field(lobby, "mCurrentItem"));
        tap(lobby, items.get(1));
        waitUntil("the demo", () -> shadowOf(lobby).peekNextStartedActivity() != null, 30);
        Intent slot = shadowOf(lobby).getNextStartedActivity();
        assertEquals(SlotActivity.class.getName(), slot.getComponent().getClassName());
        assertEquals(items.get(1).getHolder().getId(), slot.getStringExtra("id"));
    }

    /** A banned account's start shows the ban and its reason; Close leaves the app. */
    @Test
    public void bannedAccountSeesTheBanAndCloseLeaves() {
        ActivityController<StartActivity> first = open();
        String login = lobby(first.get()).getPreferences().getString("login", "");
        first.pause().stop().destroy();
        server().ban(login, "Нарушение правил");

        StartActivity later = open().get();
        AlertDialog ban = dialog("Нарушение правил\nEmail поддержки: support@mail.example", null);
        assertEquals(later.getString(R.string.alert_title_banned), String.valueOf(shadowOf(ban).getTitle()));
        ban.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0.1);
        assertTrue(later.isFinishing());
    }

    /**
     * The device's address is already registered (from another device): the password dialog asks for
     * it; Restore sends the password to the mail and asks again; a wrong one is refused, the right one
     * signs in, and the lobby's music comes back after it as usual. A device account that is no address is not used.
     */
    @Test
    public void registeredAddressAsksForThePasswordAndRestoresIt() throws Exception {
        String address = "player" + System.nanoTime() + "@mail.example";
        HttpURLConnection other = (HttpURLConnection) new URL(server().getBaseUrl() + "/user.json").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("login=" + address + "&password=secret").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("Игрок", "com.google"));
        shadowOf(accounts).addAccount(new Account(address, "com.google"));
        int registered = server().registrations().size();

        ActivityController<StartActivity> controller = open();
        StartActivity lobby = controller.get();
        String ask = "Введите пароль для пользователя [" + address + "]";
        AlertDialog asked = dialog(ask, null);
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        asked = dialog(ask, asked);
        assertEquals(lobby.getString(R.string.password_restore_success), ShadowToast.getTextOfLatestToast());
        ((EditText) shadowOf(asked).getView()).setText("wrong");
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        asked = dialog(ask, asked);
        ((EditText) shadowOf(asked).getView()).setText("secret");
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        lobby(lobby);
        assertEquals(registered, server().registrations().size());
        assertEquals(address, lobby.getPreferences().getString("login", ""));
        // away and back, the lobby's music plays again
        controller.pause().resume();
        lobby.onWindowFocusChanged(true);
        assertTrue(((Music) field(lobby.getSoundHolder(), "mMusic")).isPlaying());
    }

    /**
     * A swipe, arrows and pager dots select a game; an arrow hides at its end of the list. After a drag a hidden
     * Start takes no tap, a shown one is registered once, and a drag brought back gives the touch areas back.
     */
    @Test
    public void browseTheGamesWithASwipeArrowsAndPagerDots() {
        StartActivity lobby = startLobby();
        assertEquals(0, (int) field(lobby, "mCurrentItem"));
        assertTrue(sprites(lobby, R.drawable.hall_arrow_left).isEmpty());
        drag(lobby, -60, -100);
        assertEquals(1, (int) field(lobby, "mCurrentItem"));
        tapDrawable(lobby, R.drawable.hall_arrow_left);
        run(1);
        assertEquals(0, (int) field(lobby, "mCurrentItem"));
        tapDrawable(lobby, R.drawable.hall_arrow_right);
        run(1);
        assertEquals(1, (int) field(lobby, "mCurrentItem"));
        tapDrawable(lobby, R.drawable.hall_arrow_left);
        run(1);
        assertEquals(0, (int) field(lobby, "mCurrentItem"));
        List<IEntity> dots = sprites(lobby, R.drawable.hall_navigation);
        int last = ((List<?>) field(lobby, "mItems")).size() - 1;
        assertEquals(last + 1, dots.size());
        tap(lobby, dots.get(last));
        run(1);
        assertEquals(last, (int) field(lobby, "mCurrentItem"));
        assertTrue(sprites(lobby, R.drawable.hall_arrow_right).isEmpty());

        // After a drag a hidden Start takes no tap and a shown one is registered once.
        List<GameMenuItem> items = field(lobby, "mItems");
        int fruit2 = items.indexOf(items.stream().filter(item -> item.getHolder().getId().equals("fruit2")).findFirst().get());
        assertEquals("berries", items.get(fruit2 + 1).getHolder().getId());
        tap(lobby, dots.get(fruit2));
        run(1);
        IEntity start = sprites(lobby, R.drawable.button_start).get(0);
        float[] startXY = start.convertLocalToSceneCoordinates(20, 20);
        drag(lobby, -60, -100);
        assertEquals(fruit2 + 1, (int) field(lobby, "mCurrentItem"));
        assertFalse(start.isVisible());
        shadowOf(lobby).clearNextStartedActivities();
        tap(lobby, startXY[0], startXY[1]);
        assertEquals(null, shadowOf(lobby).getNextStartedActivity());
        drag(lobby, 60, 100);
        Scene scene = field(lobby, "mScene");
        assertEquals(1, scene.getTouchAreas().stream().filter(area -> area == start).count());

        // A drag brought back before the finger lifts gives the areas back and puts the row in place.
        int areas = scene.getTouchAreas().size();
        float rowX = ((IEntity) field(lobby, "mMenu")).getX();
        drag(lobby, -100, 0);
        assertEquals(areas, scene.getTouchAreas().size());
        assertEquals(rowX, ((IEntity) field(lobby, "mMenu")).getX(), 1);
        assertEquals(fruit2, (int) field(lobby, "mCurrentItem"));
    }

    /** A finger put on the current game's icon, moved by the given offsets in turn and lifted at the last. */
    private static void drag(StartActivity lobby, float... offsets) {
        List<GameMenuItem> items = field(lobby, "mItems");
        float[] icon = items.get((int) field(lobby, "mCurrentItem")).convertLocalToSceneCoordinates(100, 30);
        lobby.getEngine().onTouch(TouchEvent.obtain(icon[0], icon[1], TouchEvent.ACTION_DOWN));
        for (float dx : offsets) {
            lobby.getEngine().onTouch(TouchEvent.obtain(icon[0] + dx, icon[1], TouchEvent.ACTION_MOVE));
            run(0.1);
        }
        lobby.getEngine().onTouch(TouchEvent.obtain(icon[0] + offsets[offsets.length - 1], icon[1], TouchEvent.ACTION_UP));
        run(1);
    }

    /** Back asks whether to leave: No stays in the lobby, Yes leaves. */
    @Test
    public void backKeyAsksAndYesLeaves() {
        StartActivity lobby = startLobby();
        lobby.onBackPressed();
        run(0.5);
        tapDrawable(lobby, R.drawable.button_no);
        assertTrue(sprites(lobby, R.drawable.button_yes).isEmpty());
        assertFalse(lobby.isFinishing());
        lobby.onBackPressed();
        run(0.5);
        tapDrawable(lobby, R.drawable.button_yes);
        assertTrue(lobby.isFinishing());
    }

    private static ActivityController<StartActivity> open() {
        return Robolectric.buildActivity(StartActivity.class).setup();
    }

    private static StartActivity lobby(StartActivity lobby) {
        waitUntil("the lobby", () -> ((AtomicBoolean) field(lobby, "mIsLoaded")).get()
                && SessionData.getInstance().isLoggedIn() && !isWaiting(lobby)
                && !(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()), 60);
        return lobby;
    }

    /** The shown alert dialog with the given message, other than the one before. */
    private static AlertDialog dialog(String message, AlertDialog before) {
        waitUntil("a dialog: " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 60);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The app settings turn on the store-update popup at the lobby's start; its button opens the named app's store page. */
    @Test
    public void updatePopupFromTheAppSettingsOpensTheStorePage() {
        server().setAppSetting("showRedownloadPopup", "true");
        server().setAppSetting("redownloadAppPackage", "com.alrarel.slot.new");
        try {
            StartActivity lobby = startLobby();
            waitUntil("the update popup", () -> !sprites(lobby, R.drawable.download_btn).isEmpty(), 10);
            tapDrawable(lobby, R.drawable.download_btn);
            Intent store = shadowOf(lobby).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.alrarel.slot.new", store.getDataString());
            assertTrue(sprites(lobby, R.drawable.download_btn).isEmpty());
        } finally {
            server().setAppSetting("showRedownloadPopup", "false");
            server().setAppSetting("redownloadAppPackage", null);
        }
    }
}
