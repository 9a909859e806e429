/*
 * Checks the lobby's top bar buttons and the way back to the lobby from other activities. The open
 * helper launches an activity from the intent the previous one queued, then waits until its own
 * scene is the engine's current one and nothing is loading. assertLobbyStartedFrom then checks
 * that closing an activity queued StartActivity. The sound test reads the shared preferences and
 * the sound holder's music together, so one tap must flip both flags and the theme's playing
 * state.
 */
package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.core.AppTest;
import com.core.R;

import org.andengine.audio.music.Music;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.junit.Test;

/** The top bar: the sound switch (with the lobby's theme music), the bonus list, and the back and lobby buttons. */
public class TopBarTest extends AppTest {

    private static <A extends SimpleLayoutGameActivity> A open(Class<A> type, Intent intent) {
        A activity = launch(type, intent);
        // Comparing with the private mScene field keeps the wait going until the activity's own
        // scene, not an earlier one, is on the engine; this bound is longer than the others.
        waitUntil(type.getSimpleName(), () -> activity.getEngine().getScene() == field(activity, "mScene") && !isWaiting(activity), 60);
        return activity;
    }

    private static void assertLobbyStartedFrom(SimpleLayoutGameActivity activity) {
        waitUntil("the activity closed", activity::isFinishing, 10);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void soundSwitchTurnsSoundAndMusicTogether() {
        StartActivity lobby = startLobby();
        SharedPreferences prefs = lobby.getPreferences();
        Music theme = field(lobby.getSoundHolder(), "mMusic");
        assertEquals("music/theme.ogg", theme.getSource());
        assertTrue(theme.isPlaying());
        tapDrawable(lobby, R.drawable.top_music);
        // Each default is chosen against the expected value, so a flag that was never written
        // fails the check instead of passing by default.
        assertFalse(prefs.getBoolean("soundEnabled", true) || prefs.getBoolean("musicEnabled", true));
        assertFalse(theme.isPlaying());
        tapDrawable(lobby, R.drawable.top_music);
        assertTrue(prefs.getBoolean("soundEnabled", false) && prefs.getBoolean("musicEnabled", false));
        assertTrue(theme.isPlaying());
    }

    @Test
    public void bonusListShowsTheServersBonuses() {
        StartActivity lobby = startLobby();
        // The bonus list is opened by a tap at a fixed position rather than by a drawable.
        tap(lobby, 138, 43);
        waitUntil("the bonus list", () -> top(lobby).getClass().getSimpleName().equals("RealBonusesScene") && !isWaiting(lobby), 10);
        run(0.5);
        // The texts on screen serve as the failure message, to show what the list held.
        assertTrue(texts(lobby).toString(), showsText(lobby, "\"Приветственный бонус\""));
        assertTrue(showsText(lobby, "\"Бонус за пополнение QIWI\""));
    }

    @Test
    public void backAndLobbyButtonsReturnToTheLobby() {
        StartActivity lobby = startLobby();
        SlotActivity.show(lobby, "dolphins");
        SlotActivity slot = open(SlotActivity.class, shadowOf(lobby).getNextStartedActivity());
        tapDrawable(slot, R.drawable.top_back);
        assertLobbyStartedFrom(slot);

        tapDrawable(lobby, R.drawable.top_cashier);
        CashierActivity cashier = open(CashierActivity.class, shadowOf(lobby).getNextStartedActivity());
        run(0.5);
        // When a popup is on top, top() returns it rather than the engine's scene, and it has to
        // be closed before the top bar can take the tap.
        if (top(cashier) != cashier.getEngine().getScene()) {
            tapDrawable(cashier, R.drawable.common_close); // the bonus offer the cashier may open with
        }
        tapDrawable(cashier, R.drawable.top_lobby);
        assertLobbyStartedFrom(cashier);
    }
}
