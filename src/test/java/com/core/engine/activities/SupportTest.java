/*
 * Drives the support form from the lobby's help button through to the message the fake server
 * stores. An empty send must raise one alert that names both missing fields. A too short text is
 * refused with a toast and cleared. Only a filled form, with a topic picked from the spinner's
 * list, is sent. The last step reads the server's per-user "support" list for the current login,
 * so it depends on the login the lobby started with.
 */
package com.core.engine.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.core.AppTest;
import com.core.R;
import com.core.engine.controls.input.InputSpinner;
import com.core.engine.controls.input.InputText;
import com.core.engine.utils.SessionData;

import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SupportTest extends AppTest {

    @Test
    public void messageIsSentOnTopicFromServerAndShortTextRefused() {
        StartActivity lobby = startLobby();
        tapDrawable(lobby, R.drawable.top_help);
        waitUntil("the support popup", () -> top(lobby).getClass().getSimpleName().equals("HelpPopupScene") && !isWaiting(lobby), 10);
        run(0.5);
        // The fields keep screen order: index 0 takes the name and index 1 the message, as the
        // typing below relies on.
        List<IEntity> fields = find(top(lobby), InputText.class::isInstance);

        tapDrawable(lobby, R.drawable.settings_send);
        String refused = SettingsTest.alert();
        assertTrue(refused, refused.contains(lobby.getString(R.string.empty_name)) && refused.contains(lobby.getString(R.string.empty_text)));

        tap(lobby, find(top(lobby), InputSpinner.class::isInstance).get(0));
        AlertDialog topics = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 here is the third topic, the one expected as the stored subject at the end.
        assertArrayEquals(new CharSequence[] {"Платежи", "Вывод средств", "Игры", "Другое"}, shadowOf(topics).getItems());
        shadowOf(topics).clickOnItem(2);
        SettingsTest.type(lobby, fields.get(1), "Помогите");
        // The short text is refused at once, so the field is left empty rather than holding it.
        assertEquals(lobby.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((InputText) fields.get(1)).getValue());
        SettingsTest.type(lobby, fields.get(0), "Иван");
        SettingsTest.type(lobby, fields.get(1), "Не открывается игра,\nпомогите");
        tapDrawable(lobby, R.drawable.settings_send);
        waitUntil("the message sent", () -> !isWaiting(lobby), 10);
        assertEquals(lobby.getString(R.string.settings_support_ok), SettingsTest.alert());

        Map<String, ?> users = field(server(), "users");
        List<Map<String, Object>> sent = field(users.get(SessionData.getInstance().getCurrentUserLogin()), "support");
        assertEquals(1, sent.size());
        assertEquals("Игры", sent.get(0).get("subject"));
        // The line break typed into the message arrives as a single space.
        assertEquals("Не открывается игра, помогите", sent.get(0).get("text"));
        assertEquals("Иван", sent.get(0).get("name"));
    }
}
