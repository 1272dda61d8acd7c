/*
 * Builds a consent timeline entry from a JSON object by copying optional string fields and turning
 * each element of the "fipInfo" array into a ConsentTimelineFiuModel held in a list. Absent keys
 * leave their fields null, and parse failures are printed rather than thrown, so a constructed
 * instance may be only partly filled. After construction, the fields change only through the
 * setters.
 */
package com.prilalia.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentTimelineModel {
    String FIUName;
    int FIULogo;
    String FIPLogoUrl;
    String requestType, consentStatus,consentTypes,fiuID;
    /**
     * Created empty at declaration, so the getter returns an empty list rather than null when
     * "fipInfo" is absent or empty, unless the setter is given null.
     */
    ArrayList<ConsentTimelineFiuModel> consentTimelineFiuModels = new ArrayList<>();

    /**
     * Reads the keys in order inside one try block, so a JSONException stops the remaining reads:
     * fields set earlier keep their values and later ones stay null.
     */
    public ConsentTimelineModel(JSONObject object) {
        try {
            if (object.has("dataConsumerId")) {
                this.FIUName = object.getString("dataConsumerId");
            }
            if (object.has("purposeText")) {
                this.requestType = object.getString("purposeText");
            }
            if (object.has("status")) {
                this.consentStatus = object.getString("status");
            }
            if (object.has("consentTypes")) {
                this.consentTypes = object.getString("consentTypes");
            }
            if (object.has("consentTypes")) {
                this.consentTypes = object.getString("consentTypes");
            } if (object.has("fiuID")) {
                this.fiuID = object.getString("fiuID");
            }

            if (object.has("fipInfo") && object.has("fipInfo")) {
                // This has its own handler, so a bad element ends the loop but keeps the entries
                // already added and the string fields already read.
                try {
                    JSONArray jsonArray = (JSONArray) object.get("fipInfo");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        consentTimelineFiuModels.add(new ConsentTimelineFiuModel(jsonArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getConsentTypes() {
        return consentTypes;
    }

    public String getFiuID() {
        return fiuID;
    }

    public void setFiuID(String fiuID) {
        this.fiuID = fiuID;
    }
    public String getFIUName() {
        return FIUName;
    }

    public void setFIUName(String FIUName) {
        this.FIUName = FIUName;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(String consentStatus) {
        this.consentStatus = consentStatus;
    }

    public String getFIPLogoUrl() {
        return FIPLogoUrl;
    }

    public void setFIPLogoUrl(String FIPLogoUrl) {
        this.FIPLogoUrl = FIPLogoUrl;
    }

    /**
     * Returns the held list itself, so adding to it changes this model.
     */
    public ArrayList<ConsentTimelineFiuModel> getConsentTimelineFiuModels() {
        return consentTimelineFiuModels;
    }

    public void setConsentTimelineFiuModels(ArrayList<ConsentTimelineFiuModel> consentTimelineFiuModels) {
        this.consentTimelineFiuModels = consentTimelineFiuModels;
    }
}
