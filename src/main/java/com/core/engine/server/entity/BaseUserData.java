/*
 * Abstract serializable profile of a user, holding name, birthday, gender, location, contact
 * details and a completeness flag. Subclasses supply the JSON body and the form parameters used to
 * send it. getAge derives whole years from the birthday.
 */
package com.core.engine.server.entity;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUserData implements Serializable {
    /**
     * Shared by every instance; SimpleDateFormat is not thread-safe, so using it from several
     * threads at once needs outside locking.
     */
    protected static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Gender codes kept for subclasses, while this class stores gender only as the mIsMale
     * boolean.
     */
    protected static final int MALE = 0;
    protected static final int FEMALE = 1;

    /**
     * The first and last names start empty rather than null, while the other text fields start
     * null.
     */
    protected String mFirstName = "";
    protected String mMidName;
    protected String mLastName = "";
    protected Date mBirthdayDate;
    /**
     * A new profile defaults to male until setMale changes it.
     */
    protected boolean mIsMale = true;
    protected String mCountry;
    protected String mCity;
    protected String mZipCode;
    protected String mAddress;
    protected String mMobile;
    protected String mGoodTime;
    /**
     * Only changed through setComplete; nothing here derives it from the other fields.
     */
    protected boolean mIsComplete = false;

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getMidName() {
        return mMidName;
    }

    public void setMidName(String midName) {
        mMidName = midName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public Date getBirthdayDate() {
        return mBirthdayDate;
    }

    public void setBirthdayDate(Date birthdayDate) {
        mBirthdayDate = birthdayDate;
    }

    public boolean isMale() {
        return mIsMale;
    }

    public void setMale(boolean isMale) {
        mIsMale = isMale;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getGoodTime() {
        return mGoodTime;
    }

    public void setGoodTime(String goodTime) {
        mGoodTime = goodTime;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * Returns 0 when no birthday is set; otherwise takes the difference in years and subtracts one
     * if this year's birthday has not yet come.
     */
    public int getAge() {
        if (mBirthdayDate == null) {
            return 0;
        }

        Calendar dob = Calendar.getInstance();
        dob.setTime(mBirthdayDate);
        // Uses the device's default time zone and locale for both calendars.
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // For example, with a birthday in month 6 on day 20, today in month 6 on day 10, and years
        // 30 apart, the age is 29.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))){
            age--;
        }

        return age;
    }

    public void setComplete(boolean isComplete){
        mIsComplete = isComplete;
    }

    public boolean isComplete(){
        return mIsComplete;
    }

    /**
     * Subclasses build the JSON body for requests.
     */
    public abstract JSONObject getJSON() throws JSONException;

    /**
     * Subclasses add the same data as form parameters.
     */
    public abstract void fillParams(RequestParams params);

    @Override
    public String toString() {
        return "BaseUserData{" +
                "mFirstName='" + mFirstName + '\'' +
                ", mMidName='" + mMidName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mBirthdayDate=" + mBirthdayDate +
                ", mIsMale=" + mIsMale +
                ", mCountry='" + mCountry + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mZipCode='" + mZipCode + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mMobile='" + mMobile + '\'' +
                ", mIsComplete=" + mIsComplete +
                '}';
    }
}
