/*
 * Shared base for the double-up round, which loads its level from an optional settings file kept
 * under the "double" path. Subclasses supply handleResult. They start it by registering
 * mHandleResultTimerHandler on mParent, so the result is handled about one second later.
 */
package com.core.games.shared.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.utils.level.LevelLoader;
import com.core.games.shared.Game;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

public abstract class DoubleGame extends Game {
    protected int mMaxSteps;

    /**
     * The timer repeats every second, but it unregisters itself on its first tick, so handleResult
     * runs once for each registration.
     */
    protected TimerHandler mHandleResultTimerHandler = new TimerHandler(1f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler timerHandler) {
            mParent.unregisterUpdateHandler(timerHandler);
            handleResult();
        }
    });
    protected DoubleGame () {
        mPath = "double";
    }

    @Override
    protected void loadSettings(SlotActivity activity, LevelLoader levelLoader) throws IOException {
        // With no double settings file, nothing is loaded and reload is skipped.
        if (mGameHolder.getDoubleSettingsFile() != null) {
            String filePath = MessageFormat.format("{0}/{1}", mGameHolder.getPath("double"), mGameHolder.getDoubleSettingsFile());
            levelLoader.loadLevelFromStream(new FileInputStream(filePath));

            reload(activity);
        }
    }

    @Override
    public void onFail(Throwable error) {
        super.onFail(error);
    }

    protected abstract void handleResult();
}
