package com.core.db.dto;

import java.util.Date;

/**
 * One local notification: its type id, the tag the tapped notification hands to the app, the
 * texts and the time it fires. A null tag means "not from a notification".
 */
public class Notification {
    private int mId;
    private String mTag;
    private String mTitle;
    private String mMessage;
    private Date mFireDate;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public Date getFireDate() {
        return mFireDate;
    }

    public void setFireDate(Date fireDate) {
        mFireDate = fireDate;
    }

    @Override
    public String toString() {
        return "Notification{id=" + mId + ", tag='" + mTag + "', title='" + mTitle + "', message='" + mMessage
                + "', fireDate=" + mFireDate + '}';
    }
}
