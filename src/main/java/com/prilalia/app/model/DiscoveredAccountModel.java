/*
 * Copies one discovered account's fields from a JSON object, reading each key only when it is
 * present and printing any JSONException rather than throwing it.
 */
package com.prilalia.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveredAccountModel {

    /**
     * Read with getInt, so it stays 0 when "fipID" is missing.
     */
    private int fipID;
    private String accountRefNumber, maskedAccNumber,accountType,fiType;

    /**
     * The JSON keys differ from the field names: "accRefNumber" fills accountRefNumber, "accType"
     * fills accountType and "FIType" fills fiType.
     */
    public DiscoveredAccountModel(JSONObject jsonObject) {
        try {

            if (jsonObject.has("fipID")) {
                fipID = jsonObject.getInt("fipID");
            }
            if (jsonObject.has("accRefNumber")) {
                accountRefNumber = jsonObject.getString("accRefNumber");
            }
            if (jsonObject.has("maskedAccNumber")) {
                maskedAccNumber = jsonObject.getString("maskedAccNumber");
            }
            if (jsonObject.has("accType")) {
                accountType = jsonObject.getString("accType");
            }

            if (jsonObject.has("FIType")) {
                fiType = jsonObject.getString("FIType");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getFipID() {
        return fipID;
    }

    public String getAccountRefNumber() {
        return accountRefNumber;
    }

    public String getMaskedAccNumber() {
        return maskedAccNumber;
    }

}
