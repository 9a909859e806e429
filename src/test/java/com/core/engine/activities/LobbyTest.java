package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.AppTest;
import com.core.engine.utils.SessionData;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LobbyTest extends AppTest {

    @Test
    public void firstStartRegistersAndShowsTheLobbyWithTheBalance() {
        int registered = server().registrations().size();
        StartActivity lobby = startLobby();

        List<Map<String, String>> registrations = server().registrations();
        assertEquals(registered + 1, registrations.size());
        assertEquals(1000, SessionData.getInstance().getMoney(), 1e-5);
        List<?> items = field(lobby, "mItems");
        assertEquals(21, items.size());
        assertTrue(texts(lobby).toString(), showsText(lobby, "1000") || showsText(lobby, "1 000"));
    }
}
