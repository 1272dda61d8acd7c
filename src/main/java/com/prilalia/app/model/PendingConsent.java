/*
 * Holds the details of one pending consent as 23 string fields, each with a getter and a setter
 * that store and return the value unchanged. No constructor fills it, so every field is null until
 * its setter is called. Nothing checks the fields against each other, so callers fill it field by
 * field before reading it.
 */
package com.prilalia.app.model;

public class PendingConsent {
    /**
     * Several fields come in pairs that only make sense together: startTime with expireTime,
     * datarangeFrom with datarangeTo, frequencyValue with frequencyUnit, and dataLifeValue with
     * dataLifeUnit. Because they are separate strings, setting one half leaves the other null.
     */
    String consentTypes, startTime, expireTime, datarangeFrom, datarangeTo, frequencyUnit, frequencyValue,
            eventId, timeStamp, eventType, transactionID, refParentEventId, refLoginSessionId, refUserId, status,
            purposeId, purposeText, purpose, fiuName, dataLifeValue, dataLifeUnit, fetchType, fiuID;

    public String getFiuID() {
        return fiuID;
    }

    public void setFiuID(String fiuID) {
        this.fiuID = fiuID;
    }

    public String getConsentTypes() {
        return consentTypes;
    }

    public void setConsentTypes(String consentTypes) {
        this.consentTypes = consentTypes;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Stores the text as given with no parsing or comparison against expireTime, so an expiry
     * earlier than the start is kept as is.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getDatarangeFrom() {
        return datarangeFrom;
    }

    /**
     * The range ends are independent strings, so a from value later than the to value is accepted.
     */
    public void setDatarangeFrom(String datarangeFrom) {
        this.datarangeFrom = datarangeFrom;
    }

    public String getDatarangeTo() {
        return datarangeTo;
    }

    public void setDatarangeTo(String datarangeTo) {
        this.datarangeTo = datarangeTo;
    }

    public String getFrequencyUnit() {
        return frequencyUnit;
    }

    public void setFrequencyUnit(String frequencyUnit) {
        this.frequencyUnit = frequencyUnit;
    }

    public String getFrequencyValue() {
        return frequencyValue;
    }

    /**
     * Kept as a string, so a value such as "3" must be parsed before use and is read together with
     * frequencyUnit.
     */
    public void setFrequencyValue(String frequencyValue) {
        this.frequencyValue = frequencyValue;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getRefParentEventId() {
        return refParentEventId;
    }

    public void setRefParentEventId(String refParentEventId) {
        this.refParentEventId = refParentEventId;
    }

    public String getRefLoginSessionId() {
        return refLoginSessionId;
    }

    public void setRefLoginSessionId(String refLoginSessionId) {
        this.refLoginSessionId = refLoginSessionId;
    }

    public String getRefUserId() {
        return refUserId;
    }

    public void setRefUserId(String refUserId) {
        this.refUserId = refUserId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPurposeId() {
        return purposeId;
    }

    public void setPurposeId(String purposeId) {
        this.purposeId = purposeId;
    }

    /**
     * purposeText, purposeId and purpose are three separate fields; setting one does not fill the
     * others.
     */
    public String getPurposeText() {
        return purposeText;
    }

    public void setPurposeText(String purposeText) {
        this.purposeText = purposeText;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getFiuName() {
        return fiuName;
    }

    public void setFiuName(String fiuName) {
        this.fiuName = fiuName;
    }

    public String getDataLifeValue() {
        return dataLifeValue;
    }

    /**
     * Like frequencyValue, this is text paired with dataLifeUnit and is not checked to be numeric.
     */
    public void setDataLifeValue(String dataLifeValue) {
        this.dataLifeValue = dataLifeValue;
    }

    public String getDataLifeUnit() {
        return dataLifeUnit;
    }

    public void setDataLifeUnit(String dataLifeUnit) {
        this.dataLifeUnit = dataLifeUnit;
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }
}
