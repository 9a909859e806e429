// The host side of the app under Robolectric (its device here), used by the tests and the start command:
// the device gets mounted storage and the app's permissions, the game-server stand-in starts (once per
// sandbox) and the app is pointed at it before CoreApplication starts its clients. Background tasks run on
// the main looper, one message each. The device's clock goes by frames (frame()): the app's HTTP requests
// go out at the end of the frame after the one that sent them, so an answer comes a frame later at the
// earliest, as over a device's network, and a run repeats however loaded the machine is.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.core.CoreApplication;
import com.core.engine.server.SlotsServerClient;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class HostApplication extends CoreApplication {
    public static GameServer sServer;
    private static final List<Runnable> sRequests = new ArrayList<Runnable>();
    private static final ThreadPoolExecutor sNetwork = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>()) {
        @Override
        public void execute(Runnable request) {
            synchronized (sRequests) {
                sRequests.add(request);
            }
        }
    };

    /**
     * One frame of the device: the main looper (and the engine) advances 16 ms, then the requests of the
     * frame before go out and their answers are handled.
     */
    public static void frame() {
        List<Runnable> due;
        synchronized (sRequests) {
            due = new ArrayList<Runnable>(sRequests);
            sRequests.clear();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        for (Runnable request : due) {
            request.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        synchronized (sRequests) {
            sRequests.clear();
        }
        ShadowPausedAsyncTask.overrideExecutor(new Handler(Looper.getMainLooper())::post);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf((Application) this).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onCreate();
        SlotsServerClient.getClient().setThreadPool(sNetwork);
    }
}
