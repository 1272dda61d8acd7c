/*
 * A plain holder of one history event, filled through its setters.
 */
package com.prilalia.app.model;

/**
 * One event of a consent's history; timeStamp is already formatted for display.
 */
public class TimeLine {
    /**
     * status and consentAccountID can only be written; this class offers no getter for them.
     */
    String eventType, status, timeStamp, consentAccountID, actionStatus;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setConsentAccountID(String consentAccountID) {
        this.consentAccountID = consentAccountID;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }
}
