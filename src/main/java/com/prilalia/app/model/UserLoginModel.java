/*
 * Carries a user's login details as strings and implements Serializable, so an instance can go
 * through Java serialization as a whole.
 */
package com.prilalia.app.model;

import java.io.Serializable;

public class UserLoginModel implements Serializable {

    private String mUserName, mMobileNumber, mUserConsentId, mPassword, mSessionId;

    /**
     * Starts every field as an empty string, so getters return "" rather than null until a setter
     * runs; setters still accept null.
     */
    public UserLoginModel() {
        mUserName = "";
        mMobileNumber = "";
        mUserConsentId = "";
        mPassword = "";
        mSessionId = "";
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmMobileNumber() {
        return mMobileNumber;
    }

    public void setmMobileNumber(String mMobileNumber) {
        this.mMobileNumber = mMobileNumber;
    }

    public String getmUserConsentId() {
        return mUserConsentId;
    }

    public void setmUserConsentId(String mUserConsentId) {
        this.mUserConsentId = mUserConsentId;
    }

    public String getmPassword() {
        return mPassword;
    }

    /**
     * Stores the value as given; it is held in memory and included when the object is serialized.
     */
    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmSessionId() {
        return mSessionId;
    }

    public void setmSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }
}
