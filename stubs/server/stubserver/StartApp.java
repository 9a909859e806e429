// The start command's host: with the game-server stand-in up (HostApplication), Robolectric launches the
// manifest's launcher activity and keeps the main looper, and with it the engine, running in real time
// for -Dapp.seconds (60 by default); the app's own log goes to the console.
// Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.seconds=N]
package stubserver;

import android.app.Activity;
import android.content.Intent;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss.SSS} %c{1} %p: %m%n")));
        root.setLevel(Level.DEBUG);
        Logger.getLogger("org.apache").setLevel(Level.WARN);
        ShadowLog.stream = System.out;
        System.out.println("Game-server stand-in: " + HostApplication.sServer.getBaseUrl());

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        System.out.println("Launching " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(activity, launch).setup();

        long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 60);
        while (System.currentTimeMillis() < end) {
            long start = System.currentTimeMillis();
            HostApplication.frame();
            Thread.sleep(Math.max(0, 16 - (System.currentTimeMillis() - start)));
        }
    }
}
