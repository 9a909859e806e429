package com.core.engine.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.core.AppTest;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReferrerTest extends AppTest {

    @Test
    public void installReferrerReachesTheRegistration() {
        int registered = server().registrations().size();
        Context app = RuntimeEnvironment.getApplication();
        // the store hands the referrer over once the app is installed
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "r_id=partner7&tr_id=%7B%22campaign%22%3A%22spring%22%7D&transaction_id=tx42"));
        startLobby();

        Map<String, String> registration = server().registrations().get(registered);
        assertEquals("partner7", registration.get("r"));
        assertEquals("spring", registration.get("tr[campaign]"));
        assertEquals("tx42", registration.get("transaction_id"));
    }

    @Test
    public void aReferrerArrivingWhileTheLobbyWaitsForItEndsTheWait() {
        int registered = server().registrations().size();
        Context app = RuntimeEnvironment.getApplication();
        launch(StartActivity.class, null);
        run(1);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "r_id=partner8"));
        // the lobby waits up to 15 s for a referrer, and no longer once one has come
        waitUntil("the registration", () -> server().registrations().size() > registered, 5);
        assertEquals("partner8", server().registrations().get(registered).get("r"));
        run(15); // the wait running out later starts nothing again
        assertEquals(registered + 1, server().registrations().size());
    }
}
