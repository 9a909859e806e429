/*
 * Abstract serializable holder for a bonus offer that subclasses fill through the protected
 * fields: its name, interval, title, messages, image URLs, a single sum, a map of named sums and a
 * pay type. The getters hand back the stored fields without copying them.
 */
package com.core.engine.server.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseBonusInfo implements Serializable {

    protected String mSysName;
    protected long mInterval;
    protected String mTitle;
    protected String[] mMessages;
    protected String[] mImageUrls;
    protected int mSum;
    protected Map<String, Integer> mSums;
    protected String mPayType;


    public BaseBonusInfo() {
        // mSums is non-null from construction, so getSums returns an empty map rather than null
        // until entries are added.
        mSums = new HashMap<String, Integer>();
    }

    public String getSysName() {
        return mSysName;
    }

    public long getInterval() {
        return mInterval;
    }

    public String getTitle() {
        return mTitle;
    }

    public String[] getMessages() {
        // The stored array is returned directly, so a caller that changes it also changes this
        // object.
        return mMessages;
    }

    public int getSum() {
        return mSum;
    }

    public int setSum(int sum) {
        // Returns the value just assigned.
        return mSum = sum;
    }

    public Map<String, Integer> getSums() {
        // The live map is returned, so callers can add to it directly.
        return mSums;
    }

    public String getPayType() {
        return mPayType;
    }

    public String[] getImageUrls() {
        return mImageUrls;
    }


    @Override
    public String toString() {
        return "BaseBonusInfo{" +
                ", mInterval=" + mInterval +
                ", mTitle='" + mTitle + '\'' +
                ", mMessages=" + Arrays.toString(mMessages) +
                ", mImageUrls=" + Arrays.toString(mImageUrls) +
                ", mSum=" + mSum +
                ", mSums=" + mSums +
                ", mPayType='" + mPayType + '\'' +
                '}';
    }
}
