/*
 * Holds one linked account, filled either from a JSON object or field by field through setters
 * after the no-argument constructor. The JSON constructor copies five optional string keys. The
 * linked, activated and selected flags and the parent index are set only through setters.
 */
package com.prilalia.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedAccountsModel {
    String fipID, FIType, maskedAccNumber, accountType, bankName, accountNumber;
    /**
     * These Boolean wrappers default to null, so their getters return null until set, and unboxing
     * them in a condition would throw a NullPointerException.
     */
    Boolean isLinked, isActivated, isSelected;
    /**
     * Defaults to 0 until setParentIndex is called.
     */
    int parentIndex;

    /**
     * The keys "accountRefNumber" and "fiType" fill accountNumber and FIType. fipID is read as a
     * string here, unlike the int read in DiscoveredAccountModel. A JSONException ends the
     * remaining reads and is only printed.
     */
    public LinkedAccountsModel(JSONObject object) {

        try {

            if (object.has("maskedAccNumber")) {
                this.maskedAccNumber = object.getString("maskedAccNumber");
            }
            if (object.has("accountRefNumber")) {
                this.accountNumber = object.getString("accountRefNumber");
            }
            if (object.has("fiType")) {
                this.FIType = object.getString("fiType");
            }
            if (object.has("accountType")) {
                this.accountType = object.getString("accountType");
            }
            if (object.has("fipID")) {
                this.fipID = object.getString("fipID");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves every field at its default, null or 0, for callers that set values one by one.
     */
    public LinkedAccountsModel() {
    }

    public Boolean getLinked() {
        return isLinked;
    }

    public void setLinked(Boolean linked) {
        isLinked = linked;
    }

    public Boolean isActivated() {
        return isActivated;
    }

    public void setActivated(Boolean activated) {
        isActivated = activated;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getFIType() {
        return FIType;
    }

    public void setFIType(String FIType) {
        this.FIType = FIType;
    }

    public String getMaskedAccNumber() {
        return maskedAccNumber;
    }

    public void setMaskedAccNumber(String maskedAccNumber) {
        this.maskedAccNumber = maskedAccNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getFipID() {
        return fipID;
    }

    public void setFipID(String fipID) {
        this.fipID = fipID;
    }
}
