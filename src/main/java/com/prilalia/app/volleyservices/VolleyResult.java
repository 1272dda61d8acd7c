/*
 * Receives the outcome of each JSON request, tagged with the caller's request type and code.
 */
package com.prilalia.app.volleyservices;

import org.json.JSONObject;

public interface VolleyResult {
    public void notifySuccess(String requestType, JSONObject response ,int requestCode);
    public void notifyError(String requestType,  JSONObject error ,int requestCode);
}
