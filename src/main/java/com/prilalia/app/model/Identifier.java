package com.prilalia.app.model;

import org.json.JSONObject;

/**
 * One identifier a FIP needs for discovery ("type" -> name, "category" -> identifierType), plus the
 * value the user types and its UI state. disable is boxed and stays null until set.
 */
public class Identifier {
    String name, identifierType, value, verifyStatus;
    boolean isValid;
    Boolean disable;
    int length, parentIndex;

    public Identifier(JSONObject identifier) {
        name = identifier.optString("type");
        identifierType = identifier.optString("category");
        length = identifier.optInt("length");
    }

    public String getName() {
        return name;
    }

    public String getIdentifierType() {
        return identifierType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public Boolean getDisable() {
        return disable;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    public int getLength() {
        return length;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }
}
