/*
 * Base for bonus games. mKeyword selects this bonus's entry in the game holder, and loadSettings
 * reads that entry's optional settings XML from the game's bonus path and then reloads textures.
 * It also gives defaults: no spin button, and a start delay in seconds derived from the subclass's
 * milliseconds. hasForwardElement compares the current total bet with a session threshold.
 */
package com.core.games.shared.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.loader.GameHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.level.LevelLoader;
import com.core.games.shared.Game;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Parent class for bonus games
 */
public abstract class BonusGame extends Game {
    protected static final int DEFAULT_START_DELAY = 5000;
    protected String mKeyword;

    protected BonusGame() {
        // Path key "bonus", matching the key loadSettings passes to getPath.
        mPath = "bonus";
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public String getKeyword() {
        return mKeyword;
    }

    @Override
    protected void loadSettings(SlotActivity activity, LevelLoader levelLoader) throws IOException {
        GameHolder.BonusHolder bonusHolder = mGameHolder.getBonusHolder(mKeyword);
        // With no holder for the keyword, or no settings file, nothing is loaded.
        if (bonusHolder != null) {
            if (bonusHolder.getSettingsFile() != null) {
                // Joins the game's bonus directory and the settings file name with a slash, e.g.
                // "{bonusDir}/{settingsFile}".
                String settingsUrl = MessageFormat.format("{0}/{1}", mGameHolder.getPath("bonus"), bonusHolder.getSettingsFile());
                FileInputStream stream = new FileInputStream(settingsUrl);

                levelLoader.loadLevelFromStream(stream);

                // Reloads after parsing so textures named in the settings file get uploaded.
                reload(activity);
            }
        }
    }

    public boolean isSpinButtonEnabled() {
        return false;
    }

    public void onSpinClick() {
    }

    public abstract int getStartDelay();

    public float getStartDelayInSeconds() {
        // Float division, so 5000 ms gives 5.0 seconds.
        return getStartDelay() / 1000f;
    }

    protected boolean hasForwardElement() {
        boolean forwardElement;

        SessionData sessionData = SessionData.getInstance();

        int linesNumber = mGameHolder.getDataSource().getLinesNumber();
        double betPerLine = mGameHolder.getDataSource().getBetPerLine();
        double totalBet = betPerLine * linesNumber;

        // With 0.5 per line over 20 lines the total bet is 10.0; this is true when the session
        // threshold is 10.0 or less.
        forwardElement = totalBet >= sessionData.getBonusBet4Life();

        LogUtil.d(this, MessageFormat.format("Forward element: bet {0} lines {1} total {2} forward={3}", betPerLine,
                linesNumber,
                totalBet, forwardElement));

        return forwardElement;
    }

    @Override
    public void onFail(Throwable e) {
        super.onFail(e);
    }
}
