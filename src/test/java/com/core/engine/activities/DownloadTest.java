/*
 * Downloads a game the lobby lists only on the server. The download helper selects the game's
 * pager dot, presses Download and confirms, then returns the request the app queued with the
 * shadow DownloadManager. The complete helper does the device's part: it fetches the file, marks
 * the request successful and broadcasts completion. The test first feeds a file that is not a game
 * archive and expects a toast and the game offered again. Then it feeds the game's own archive and
 * expects the game installed, the downloaded file removed and Start shown instead of Download.
 */
package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.core.AppTest;
import com.core.Constants;
import com.core.R;
import com.core.engine.controls.GameMenuItem;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.GameManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** A game listed in assets/cache/slots.xml and only on the server: downloaded, installed, then local. */
public class DownloadTest extends AppTest {

    /** In the lobby: berries' pager dot, Download and its confirmation; the request the app hands the device. */
    private static ShadowDownloadManager.ShadowRequest download(StartActivity lobby, GameHolder holder) {
        List<GameMenuItem> items = field(lobby, "mItems");
        int index = 0;
        // Finds the game's position in the lobby's item list; the pager dot tapped is the child at
        // that same index.
        while (items.get(index).getHolder() != holder) {
            index++;
        }
        tap(lobby, ((IEntity) field(lobby, "mPager")).getChildByIndex(index));
        // Waits until the pager stops moving and the game's Download button shows.
        waitUntil("berries selected", () -> !((AtomicBoolean) field(lobby, "mIsRepositioning")).get()
                && !sprites(lobby, R.drawable.button_download).isEmpty(), 10);
        tapDrawable(lobby, R.drawable.button_download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0.1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) lobby.getSystemService(Context.DOWNLOAD_SERVICE));
        // The app must have queued exactly one request with the download service.
        assertEquals(1, downloads.getRequestCount());
        Map<Long, String> pending = field(lobby, "mDownloads");
        // The first id kept in the lobby's mDownloads map picks the request to complete.
        return shadowOf(downloads.getRequest(pending.keySet().iterator().next()));
    }

    /** The device's part: the file fetched from the stand-in, the download marked done and announced. */
    private static File complete(StartActivity lobby, ShadowDownloadManager.ShadowRequest request, String path) throws Exception {
        File file = new File(request.getDestination().getPath());
        try (InputStream in = new URL(server().getBaseUrl() + path).openStream()) {
            // REPLACE_EXISTING lets the copy succeed even if the destination file already exists.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast is limited to the app's package and carries the download id,
        // which the lobby matches against its pending downloads.
        lobby.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(lobby.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        return file;
    }

    @Test
    public void listedGameIsDownloadedInstalledAndShownAsLocal() throws Exception {
        StartActivity lobby = startLobby();
        GameHolder holder = GameManager.getInstance().getHolder("berries");
        assertEquals(GameHolder.State.Remote, holder.getState());

        // a broken file (a page in place of the zip) is reported, and the game is offered again
        complete(lobby, download(lobby, holder), "/settings/app.properties");
        waitUntil("the download refused", () -> !isWaiting(lobby) && holder.getState() == GameHolder.State.Remote
                && !sprites(lobby, R.drawable.button_download).isEmpty(), 20);
        assertEquals(lobby.getString(R.string.toast_download_slot_error), ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager.ShadowRequest request = download(lobby, holder);
        // The request asks for the game's zip; its path is then fetched from the server as the
        // device would.
        assertEquals("http://api.example/games/berries.zip", request.getUri().toString());
        File file = complete(lobby, request, request.getUri().getPath());
        waitUntil("berries installed", () -> holder.getState() == GameHolder.State.Local && !isWaiting(lobby), 20);
        // A short run lets the lobby redraw the game's buttons.
        run(0.5);
        assertTrue(new File(Constants.PROJECT_FULL_FOLDER, "berries/description.xml").isFile());
        // The downloaded archive is deleted once the game is installed.
        assertFalse(file.exists());
        assertFalse(sprites(lobby, R.drawable.button_start).isEmpty());
        assertTrue(sprites(lobby, R.drawable.button_download).isEmpty());
    }
}
