package com.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.core.engine.activities.LoadingActivity;
import com.core.engine.activities.SlotActivity;
import com.core.engine.activities.StartActivity;
import com.core.engine.utils.SessionData;
import com.core.games.shared.enums.GameState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.ResourceBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.GameServer;
import stubserver.HostApplication;

/**
 * Runs the app as its host does: HostApplication starts the game-server stand-in and advances the device by
 * frames (the main looper, the engine and the network). Helpers find and touch what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public abstract class AppTest {

    protected static GameServer server() {
        return HostApplication.sServer;
    }

    /** Advances the app until cond holds, failing after the given seconds of its clock. */
    protected static void waitUntil(String what, BooleanSupplier cond, int seconds) {
        long end = SystemClock.uptimeMillis() + seconds * 1000L;
        long realEnd = System.currentTimeMillis() + Math.max(60, seconds) * 1000L;
        while (!cond.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end || System.currentTimeMillis() > realEnd) {
                fail("Timed out waiting for " + what);
            }
            HostApplication.frame();
        }
    }

    /** Advances the app by the given seconds of its clock. */
    protected static void run(double seconds) {
        long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        while (SystemClock.uptimeMillis() < end) {
            HostApplication.frame();
        }
    }

    protected static <A extends Activity> A launch(Class<A> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the lobby and waits until it is loaded, signed in and shows no wait scene. */
    protected static StartActivity startLobby() {
        final StartActivity lobby = launch(StartActivity.class, null);
        waitUntil("the lobby", () -> ((AtomicBoolean) field(lobby, "mIsLoaded")).get()
                && SessionData.getInstance().isLoggedIn() && !isWaiting(lobby), 60);
        return lobby;
    }

    /** Whether a loading activity has finished loading and shows its own scene. */
    protected static boolean loaded(LoadingActivity activity) {
        return ((AtomicBoolean) field(activity, "mIsLoaded")).get()
                && activity.getEngine().getScene() == field(activity, "mScene") && !isWaiting(activity);
    }

    /** Starts the lobby (which unpacks the games), opens the game as the lobby does and waits until it is ready. */
    protected static SlotActivity openSlot(String id) {
        StartActivity lobby = startLobby();
        SlotActivity.show(lobby, id);
        Object before = server().lastGameAnswer();
        SlotActivity slot = launch(SlotActivity.class, shadowOf(lobby).getNextStartedActivity());
        waitUntil("the slot " + id, () -> loaded(slot) && (Boolean) field(slot, "mSlotLoaded")
                && server().lastGameAnswer() != before && field(slot, "mState") == GameState.Normal, 60);
        return slot;
    }

    protected static boolean isWaiting(SimpleLayoutGameActivity activity) {
        Scene scene = activity.getEngine().getScene();
        for (; scene != null; scene = scene.getChildScene()) {
            if (scene.getClass().getSimpleName().equals("WaitScene")) {
                return true;
            }
        }
        return false;
    }

    /** The deepest child scene shown, or the scene itself. */
    protected static Scene top(SimpleLayoutGameActivity activity) {
        Scene scene = activity.getEngine().getScene();
        while (scene.hasChildScene()) {
            scene = scene.getChildScene();
        }
        return scene;
    }

    /** A touch down and up at scene coordinates, as the screen hands it to the engine. */
    protected static void tap(SimpleLayoutGameActivity activity, float x, float y) {
        activity.getEngine().onTouch(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        activity.getEngine().onTouch(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        run(0.1);
    }

    /** Taps the middle of a shown entity. */
    protected static void tap(SimpleLayoutGameActivity activity, IEntity entity) {
        float[] size = size(entity);
        float[] xy = entity.convertLocalToSceneCoordinates(size[0] / 2, size[1] / 2);
        tap(activity, xy[0], xy[1]);
    }

    private static float[] size(IEntity entity) {
        if (entity instanceof org.andengine.entity.shape.RectangularShape) {
            org.andengine.entity.shape.RectangularShape shape = (org.andengine.entity.shape.RectangularShape) entity;
            return new float[] {shape.getWidth(), shape.getHeight()};
        }
        return new float[] {0, 0};
    }

    /** Every visible entity under root (child scenes included) that matches. */
    protected static List<IEntity> find(IEntity root, Predicate<IEntity> match) {
        List<IEntity> found = new ArrayList<>();
        collect(root, match, found);
        return found;
    }

    private static void collect(IEntity entity, Predicate<IEntity> match, List<IEntity> found) {
        if (!entity.isVisible()) {
            return;
        }
        if (match.test(entity)) {
            found.add(entity);
        }
        for (int i = 0; i < entity.getChildCount(); i++) {
            collect(entity.getChildByIndex(i), match, found);
        }
        if (entity instanceof Scene && ((Scene) entity).hasChildScene()) {
            collect(((Scene) entity).getChildScene(), match, found);
        }
    }

    /** The shown sprites (buttons too) drawn from a drawable resource, in the topmost scene first. */
    protected static List<IEntity> sprites(SimpleLayoutGameActivity activity, int drawableId) {
        List<IEntity> found = find(top(activity), e -> isDrawable(e, drawableId));
        if (found.isEmpty()) {
            found = find(activity.getEngine().getScene(), e -> isDrawable(e, drawableId));
        }
        return found;
    }

    private static boolean isDrawable(IEntity entity, int drawableId) {
        if (!(entity instanceof Sprite)) {
            return false;
        }
        ITextureRegion region = ((Sprite) entity).getTextureRegion();
        IBitmapTextureAtlasSource source = region instanceof TiledTextureRegion ? ((TiledTextureRegion) region).getSource()
                : region instanceof TextureRegion ? ((TextureRegion) region).getSource() : null;
        return source instanceof ResourceBitmapTextureAtlasSource
                && ((ResourceBitmapTextureAtlasSource) source).getDrawableResourceID() == drawableId;
    }

    /** Taps the first shown sprite drawn from the drawable, failing when none shows. */
    protected static void tapDrawable(SimpleLayoutGameActivity activity, int drawableId) {
        List<IEntity> found = sprites(activity, drawableId);
        if (found.isEmpty()) {
            fail("Nothing shown from drawable 0x" + Integer.toHexString(drawableId));
        }
        tap(activity, found.get(0));
    }

    /** The texts shown under the scene (child scenes included). */
    protected static List<String> texts(SimpleLayoutGameActivity activity) {
        List<String> texts = new ArrayList<>();
        for (IEntity text : find(activity.getEngine().getScene(), e -> e instanceof Text)) {
            texts.add(((Text) text).getText().toString());
        }
        return texts;
    }

    protected static boolean showsText(SimpleLayoutGameActivity activity, String part) {
        for (String text : texts(activity)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Reads a field of the app's own object (its own class or a superclass). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass());
    }
}
