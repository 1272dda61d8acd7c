/*
 * Holds four string fields read from one JSON object, each left null when its key is missing, with
 * setters to replace them afterward.
 */
package com.prilalia.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentTimelineFiuModel {
    private String consentTypes, fiTypes, fipId, dataProviderId;

    /**
     * Some keys differ from the field names in case: fipID fills fipId and DataProviderId fills
     * dataProviderId. consentTypes and fiTypes are kept as strings, not JSON arrays. A
     * JSONException is printed and swallowed, which leaves the later fields null.
     */
    public ConsentTimelineFiuModel(JSONObject fiuModel) {
        try {
            if (fiuModel.has("consentTypes"))
                consentTypes = fiuModel.getString("consentTypes");
            if (fiuModel.has("fiTypes"))
                fiTypes = fiuModel.getString("fiTypes");
            if (fiuModel.has("fipID"))
                fipId = fiuModel.getString("fipID");
            if (fiuModel.has("DataProviderId"))
                dataProviderId = fiuModel.getString("DataProviderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getConsentTypes() {
        return consentTypes;
    }

    public void setConsentTypes(String consentTypes) {
        this.consentTypes = consentTypes;
    }

    public String getFiTypes() {
        return fiTypes;
    }

    public void setFiTypes(String fiTypes) {
        this.fiTypes = fiTypes;
    }

    public String getFipId() {
        return fipId;
    }

    public void setFipId(String fipId) {
        this.fipId = fipId;
    }

    public String getDataProviderId() {
        return dataProviderId;
    }

    public void setDataProviderId(String dataProviderId) {
        this.dataProviderId = dataProviderId;
    }
}
