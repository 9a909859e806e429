/*
 * Safe-choice variant with its own SafeBonusDataSource and the "bonus" root tag; its locks animate
 * and are disposed when picked. Loading it also loads the linked door bonus.
 */
package com.core.games.shared.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.games.shared.data.SafeBonusDataSource;

/**
 * Abstract parent for Safe bonus
 */
public abstract class AbstractSafeBonusGame extends AbstractChoiceBonusGame {
    protected SafeBonusDataSource mDataSource = new SafeBonusDataSource();

    protected AbstractSafeBonusGame() {
    }

    @Override
    public void load(SlotActivity activity) {
        super.load(activity);

        AbstractDoorBonusGame doorBonusGame = getDoorBonusGame();
        // The door bonus gets this game's keyword before loading, so it looks up the same bonus
        // entry.
        doorBonusGame.setKeyword(mKeyword);
        doorBonusGame.load(activity);
    }

    @Override
    public SafeBonusDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public String getRootTagName() {
        return "bonus";
    }

    @Override
    protected boolean shouldAnimateDoor() {
        return true;
    }

    @Override
    public void onFail(Throwable e) {
        super.onFail(e);
    }

    protected abstract AbstractDoorBonusGame getDoorBonusGame();
}
