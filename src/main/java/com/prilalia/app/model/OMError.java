/*
 * Reads an error code and message from a JSON object into fields exposed by getters.
 */
package com.prilalia.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OMError {
    String errorMessage,errorCode;

    /**
     * A missing key gives an empty string rather than null; a JSONException is printed and leaves
     * the remaining fields null.
     */
    public OMError(JSONObject errorObj) {
        try {
            this.errorCode = errorObj.has("errorCode")? errorObj.getString("errorCode"):"";
            this.errorMessage = errorObj.has("errorMessage")? errorObj.getString("errorMessage"):"";
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
