/*
 * Callback shape for text results, reporting success or error per request type.
 */
package com.prilalia.app.volleyservices;

public interface VolleyStringResult {
    public void notifySuccess(String requestType, String response);
    public void notifyError(String requestType, String error);

}
