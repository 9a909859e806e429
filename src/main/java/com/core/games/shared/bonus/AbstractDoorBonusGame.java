/*
 * Door-choice variant that owns a DoorBonusDataSource, reads the "doorBonus" root tag and keeps
 * door locks still, so a tapped lock stays on screen as mCurrentDoorAnimation.
 */
package com.core.games.shared.bonus;

import com.core.games.shared.data.DoorBonusDataSource;

/**
 * Abstract parent for Door bonus
 */
public abstract class AbstractDoorBonusGame extends AbstractChoiceBonusGame {
    protected DoorBonusDataSource mDataSource = new DoorBonusDataSource();

    protected AbstractDoorBonusGame() {
    }

    @Override
    public DoorBonusDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public String getRootTagName() {
        return "doorBonus";
    }

    @Override
    protected boolean shouldAnimateDoor() {
        return false;
    }

    @Override
    public void onFail(Throwable e) {
        super.onFail(e);
    }
}
