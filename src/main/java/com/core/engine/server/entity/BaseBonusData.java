/*
 * Abstract serializable base for one bonus entry. Subclasses fill the protected fields and supply
 * the deposit limits and sum as strings, and isEmpty treats a missing sys name as no bonus.
 */
package com.core.engine.server.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public abstract class BaseBonusData implements Serializable {

    public abstract String getMaxDepSum();
    public abstract String getMinDepSum();
    public abstract String getSum();

    protected String mSysName;
    protected String mTitle;
    protected float mProgress;
    protected int mCount;
    /**
     * getSum below is abstract, so mSum is never read in this class.
     */
    protected double mSum;

    public boolean isEmpty() {
        return mSysName == null;
    }

    public String getSysName() {
        return mSysName;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getProgress() {
        return mProgress;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        // Calls getSum(), so the text shows the subclass's formatted sum.
        return MessageFormat.format(
                "Title: [{0}], system: [{1}], sum: [{2}], progress: [{3}], count: [{4}]",
                getTitle(), getSysName(), getSum(), getProgress(), getCount());
    }
}
