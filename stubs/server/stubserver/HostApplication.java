// The host side of the app under Robolectric (its device here), used by the tests and the start command:
// the device gets mounted storage and the app's permissions, the game-server stand-in starts (once per
// sandbox) and the app is pointed at it before CoreApplication starts its clients. Background tasks run on
// the main looper, one message each, so a run repeats.
package stubserver;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.core.CoreApplication;

import java.io.File;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class HostApplication extends CoreApplication {
    public static GameServer sServer;

    @Override
    public void onCreate() {
        if (sServer == null) {
            try {
                sServer = new GameServer(new File("src/main/assets/defaultGames"));
                sServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("slots.server", sServer.getBaseUrl());
        }
        ShadowPausedAsyncTask.overrideExecutor(new Handler(Looper.getMainLooper())::post);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf((Application) this).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onCreate();
    }
}
