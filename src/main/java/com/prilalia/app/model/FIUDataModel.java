package com.prilalia.app.model;

import org.json.JSONObject;

/**
 * A Financial Information User from GET app/fiu. Missing keys give "", so the look-ups in Onemoney
 * can compare and trim every field.
 */
public class FIUDataModel {
    private String fiuID, name, smallUrl;

    public FIUDataModel(JSONObject fiu) {
        fiuID = fiu.optString("fiuID");
        name = fiu.optString("name");
        smallUrl = fiu.optString("smallUrl");
    }

    public String getFiuID() {
        return fiuID;
    }

    public String getName() {
        return name;
    }

    public String getSmallUrl() {
        return smallUrl;
    }
}
