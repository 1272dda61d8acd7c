package com.prilalia.app.model;

import org.json.JSONObject;

/**
 * A consent's Frequency or DataLife: "unit" and "value" (a number arrives as its digits). A missing
 * key leaves null.
 */
public class ConsentParam {
    private String unit, value;

    public ConsentParam(JSONObject param) {
        unit = param.optString("unit", null);
        value = param.optString("value", null);
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }
}
