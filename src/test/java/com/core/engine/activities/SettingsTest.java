/*
 * Drives the settings popup by taps at scene coordinates. openTab opens the popup from the top bar
 * when it is not already the top scene, then taps a tab header. shown looks for controls of one
 * type in the top scene, while type and alert work the Android dialogs that the controls open. The
 * tests check that the switches and the terms flag reach the preferences, and that the personal
 * data reaches the server's user record. type and alert are package-visible so that other tests in
 * the package can reuse them.
 */
package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.core.AppTest;
import com.core.R;
import com.core.engine.controls.buttons.Checkbox;
import com.core.engine.controls.buttons.RadioButton;
import com.core.engine.controls.input.InputDate;
import com.core.engine.controls.input.InputText;
import com.core.engine.utils.SessionData;

import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings popup opened from the top bar: its switches, the personal data, the terms and the info page. */
public class SettingsTest extends AppTest {

    /** Opens the settings popup on the tab whose header starts at x. */
    private static void openTab(StartActivity lobby, float x) {
        // The config button is tapped only when the popup is not yet on top, so a second call just
        // switches tabs.
        if (!top(lobby).getClass().getSimpleName().equals("RealSettingsScene")) {
            tapDrawable(lobby, R.drawable.top_config);
            run(0.5);
        }
        // A header is tapped 72 to the right of its start at height 80; for example, x 225 is
        // tapped at (297, 80).
        tap(lobby, x + 72, 80);
    }

    private static List<IEntity> shown(SimpleLayoutGameActivity a, Class<?> type) {
        // Only the top scene is searched, so controls under the popup are not counted.
        return find(top(a), type::isInstance);
    }

    /** Taps a text field and types into the dialog it opens, as the user would. */
    static void type(SimpleLayoutGameActivity a, IEntity input, String text) {
        tap(a, input);
        // The latest dialog is taken as the one this tap opened; its view must be the EditText.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0.1);
    }

    /** The message of the latest alert, which is then closed. */
    static String alert() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the dialog is dismissed, and only its text is returned.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.dismiss();
        run(0.1);
        return message;
    }

    @Test
    public void switchesAreKeptInThePreferences() {
        StartActivity lobby = startLobby();
        SharedPreferences prefs = lobby.getPreferences();
        openTab(lobby, 80);
        List<IEntity> boxes = shown(lobby, Checkbox.class);
        // The first tab must have exactly three checkboxes. Each one is tapped once, turning
        // music, sound and autoplay from the default of true to false.
        assertEquals(3, boxes.size());
        for (IEntity box : boxes) {
            tap(lobby, box);
        }
        assertFalse(prefs.getBoolean("musicEnabled", true));
        assertFalse(prefs.getBoolean("soundEnabled", true));
        assertFalse(prefs.getBoolean("autoplay", true));
    }

    @Test
    public void personalDataIsSavedInTwoSteps() {
        StartActivity lobby = startLobby();
        openTab(lobby, 225);
        // Tapping the header of the tab already shown must keep the first step's fields in place.
        openTab(lobby, 225); // the shown tab's header tapped again
        tapDrawable(lobby, R.drawable.settings_continue);
        // Continue on an empty form is refused with the first-name message, and the second step's
        // Save button does not appear.
        assertTrue(alert().contains(lobby.getString(R.string.empty_firstname)));
        assertTrue(sprites(lobby, R.drawable.settings_save).isEmpty());

        List<IEntity> names = shown(lobby, InputText.class);
        type(lobby, names.get(0), "Иван");
        type(lobby, names.get(1), "Петров");
        tap(lobby, shown(lobby, InputDate.class).get(0));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May; the server stores the date as 1990-05-15.
        date.updateDate(1990, 4, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        run(0.1);
        // the words beside a radio's circle pick it too
        float[] female = shown(lobby, RadioButton.class).get(1).convertLocalToSceneCoordinates(80, 17);
        tap(lobby, female[0], female[1]);
        tapDrawable(lobby, R.drawable.settings_continue);

        // The second step's four fields are used below in order: zip, city, address, phone.
        List<IEntity> step2 = shown(lobby, InputText.class);
        tapDrawable(lobby, R.drawable.settings_save);
        String refused = alert();
        assertTrue(refused, refused.contains(lobby.getString(R.string.empty_city)) && refused.contains(lobby.getString(R.string.empty_phone)));
        // a zip of other than six digits and a phone outside +7 are refused as they are typed
        type(lobby, step2.get(0), "12345");
        assertEquals(lobby.getString(R.string.empty_zip), ShadowToast.getTextOfLatestToast());
        type(lobby, step2.get(3), "+1 912 345 6789");
        assertEquals(lobby.getString(R.string.empty_phone), ShadowToast.getTextOfLatestToast());
        // A refused phone leaves the field empty instead of keeping the typed text.
        assertEquals("", ((InputText) step2.get(3)).getValue());
        type(lobby, step2.get(1), "Москва");
        type(lobby, step2.get(2), "ул. Ленина, 1");
        // The number typed with a leading 8 is kept on the server as 79123456789 once its
        // non-digits are removed.
        type(lobby, step2.get(3), "89123456789");
        tapDrawable(lobby, R.drawable.settings_save);
        waitUntil("the data saved", () -> !isWaiting(lobby), 10);
        assertEquals(lobby.getString(R.string.settings_save_data_ok), alert());

        // The server's users map is read by reflection; the entry for the current login holds the
        // saved data map.
        Map<String, ?> users = field(server(), "users");
        Map<String, String> data = field(users.get(SessionData.getInstance().getCurrentUserLogin()), "data");
        assertEquals("Иван", data.get("first_name"));
        assertEquals("1990-05-15", data.get("b_dt"));
        // The second radio, picked by its words, is stored as sex 1.
        assertEquals("1", data.get("sex"));
        assertEquals("79123456789", data.get("mobile").replaceAll("\\D", ""));
    }

    @Test
    public void termsAreAcceptedOnlyWhenTicked() {
        StartActivity lobby = startLobby();
        openTab(lobby, 370);
        tapDrawable(lobby, R.drawable.settings_accept);
        // Accept without the tick leaves agreeRead false; the same button sets it only after the
        // checkbox tap.
        assertFalse(lobby.getPreferences().getBoolean("agreeRead", false));
        tap(lobby, shown(lobby, Checkbox.class).get(0));
        tapDrawable(lobby, R.drawable.settings_accept);
        assertTrue(lobby.getPreferences().getBoolean("agreeRead", false));

        // The fourth header, starting at 515, opens the info page, whose text sprite must be
        // shown.
        openTab(lobby, 515);
        assertFalse(sprites(lobby, R.drawable.info_text).isEmpty());
    }
}
