package com.prilalia.app.model;

import com.prilalia.app.Onemoney;

import org.json.JSONArray;
import org.json.JSONException;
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

    /** Fills Onemoney.fiuList from the "fius" of a GET app/fiu answer. */
    public static void loadFiuList(JSONObject response) throws JSONException {
        JSONArray fius = response.getJSONArray("fius");
        Onemoney.fiuList.clear();
        for (int i = 0; i < fius.length(); i++) {
            Onemoney.fiuList.add(new FIUDataModel(fius.getJSONObject(i)));
        }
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
