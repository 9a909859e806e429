/*
 * Abstract serializable snapshot of a user's level, holding its number, names, experience range,
 * points, maximum bet and bonus. getProgress maps experience onto a 0 to 100 percentage within the
 * level's range, and didChange compares only level numbers.
 */
package com.core.engine.server.entity;

import java.io.Serializable;

public abstract class BaseUserLevel implements Serializable {
    protected int mLevel;
    protected String mSystemName;
    protected String mName;
    protected double mExperience;
    protected double mPoints;
    protected double mMinExperience;
    protected double mMaxExperience;
    protected double mMaxBet;
    protected double mBonus;

    public double getExperience() {
        return mExperience;
    }

    public double getPoints() {
        return mPoints;
    }

    public void setPoints(double points) {
        // Points are the only value with a setter; subclasses fill everything else.
        mPoints = points;
    }

    /**
     * A negative argument means the stored mExperience is used instead.
     */
    public float getProgress(double exp) {
        double expDouble = exp;
        if (exp < 0) {
            expDouble = mExperience;
        }

        float progress;
        // Experience above the maximum, or an inverted range, reads as fully complete.
        if (expDouble > mMaxExperience || mMinExperience > mMaxExperience) {
            progress = 1;
        } else if (expDouble < mMinExperience) {
            progress = 0;
        } else {
            // With a minimum of 100, a maximum of 300 and experience 150, the fraction is 50/200 =
            // 0.25, which returns 25.
            progress = (float) ((expDouble - mMinExperience) / (mMaxExperience - mMinExperience));
        }
        return progress * 100;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getSystemName() {
        return mSystemName;
    }

    public String getName() {
        return mName;
    }

    public double getMinExperience() {
        return mMinExperience;
    }

    public double getMaxExperience() {
        return mMaxExperience;
    }

    public double getMaxBet() {
        return mMaxBet;
    }

    public double getBonus() {
        return mBonus;
    }

    public boolean didChange(BaseUserLevel previous) {
        // Returns false when there is no previous level, so a first load never counts as a change.
        return previous != null && previous.getLevel() != getLevel();
    }
}
