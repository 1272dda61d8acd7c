/*
 * Holds one activity log entry read from a JSON object: an int id, an event type, a timestamp, and
 * two IDs taken from a nested eventData object. The constructor fills the fields once, and the
 * setters let callers overwrite any of them later.
 */
package com.prilalia.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogModel {
    private int activityLogId;
    private String eventType;
    private String timeStamp;
    private String fipID;
    private String fiuID;

    /**
     * Each key is read only when it is present, so absent keys leave fields null or 0; the JSON
     * key here is lowercase timestamp. A JSONException, such as a non-numeric activityLogId, is
     * printed and swallowed, so fields parsed before it keep their values and later ones stay
     * unset.
     */
    public ActivityLogModel(JSONObject jsonObject){
        try {
            if (jsonObject.has("activityLogId"))
                activityLogId = jsonObject.getInt("activityLogId");
            if (jsonObject.has("eventType"))
                eventType = jsonObject.getString("eventType");
            if (jsonObject.has("timestamp"))
                timeStamp = jsonObject.getString("timestamp");
            // fipID and fiuID are read only from the nested eventData object, never from the top
            // level.
            if (jsonObject.has("eventData")){
                JSONObject eventObject = jsonObject.getJSONObject("eventData");

                if (eventObject.has("fipID")){
                    fipID = eventObject.getString("fipID");
                }
                if (eventObject.has("fiuID")){
                    fiuID = eventObject.getString("fiuID");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getActivityLogId() {
        return activityLogId;
    }

    public void setActivityLogId(int activityLogId) {
        this.activityLogId = activityLogId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getFipID() {
        return fipID;
    }

    public void setFipID(String fipID) {
        this.fipID = fipID;
    }

    public String getFiuID() {
        return fiuID;
    }

    public void setFiuID(String fiuID) {
        this.fiuID = fiuID;
    }
}
