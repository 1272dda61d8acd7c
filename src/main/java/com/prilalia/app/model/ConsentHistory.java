/*
 * Holds one consent history entry, parsed field by field from a JSON object or assembled through
 * setters after the empty constructor. It is Serializable, so instances can be written out whole.
 * It is also Comparable: compareTo orders entries by timestamp, newest first, so a sorted list
 * puts the latest event at the top. The JSON constructor fills only some fields; id, bankType, the
 * loan fields, numOfAccounts, refFIUId and isRequest are set only through their setters.
 */
package com.prilalia.app.model;

import com.prilalia.app.utils.CommonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentHistory implements Serializable, Comparable<ConsentHistory> {
    /**
     * Some JSON keys differ from the field names they fill: fetch_type, fiu_name, otprefNumber,
     * consentArtefactID and consentUpdatedAt feed fetchType, fiuName, otpRefNumber,
     * consentArtefactId and lastAccessedDate.
     */
    private String timeStamp, loanType, numOfAccounts, loanPurpose, loanTime, loanDecline,
            bankType, id, eventID, transactionID, refUserId, status, startTime, expireTime,
            purposeText, datarangeFrom, datarangeTo, frequencyUnit, frequencyValue, consentTypes,
            purpose, fiuName, fiuID, eventType, fetchType, consentStatus, lastAccessedDate,
            fipId, fipName, consentId, otpRefNumber, refId, refConsentArtefactId, consentArtefactId;

    /**
     * The ints default to 0, so 0 also stands for a missing or null key; refFIUId is never parsed
     * and stays 0 unless setRefFIUId is called.
     */
    private int noOfConsents, refFIUId, purposeId, linkedAccounts;
    /**
     * The JSON constructor never sets this, so it stays false unless setIsRequest is called.
     */
    private boolean isRequest;

    /**
     * Leaves every string null, every int 0 and isRequest false, for callers that fill the entry
     * through setters.
     */
    public ConsentHistory(){

    }

    /**
     * Every key except consentUpdatedAt is read only when it exists and is not JSON null, so both
     * of those cases leave the field at its default. The steps run in a fixed order inside one
     * try: a JSONException, such as a non-numeric purposeId, is printed and swallowed, and every
     * field after the failing step stays unset.
     */
    public ConsentHistory(JSONObject consentHistory){
        try {
            if (consentHistory.has("eventID") && !consentHistory.isNull("eventID"))
                eventID = consentHistory.getString("eventID");
            if (consentHistory.has("timeStamp") && !consentHistory.isNull("timeStamp"))
                timeStamp = consentHistory.getString("timeStamp");
            if (consentHistory.has("eventType") && !consentHistory.isNull("eventType"))
                eventType = consentHistory.getString("eventType");
            if (consentHistory.has("transactionID") && !consentHistory.isNull("transactionID"))
                transactionID = consentHistory.getString("transactionID");
            if (consentHistory.has("refUserId") && !consentHistory.isNull("refUserId"))
                refUserId = consentHistory.getString("refUserId");
            if (consentHistory.has("fetch_type") && !consentHistory.isNull("fetch_type"))
                fetchType = consentHistory.getString("fetch_type");
            if (consentHistory.has("status") && !consentHistory.isNull("status"))
                status = consentHistory.getString("status");
            if (consentHistory.has("fiuID") && !consentHistory.isNull("fiuID"))
                fiuID = consentHistory.getString("fiuID");
            // The count is read as text so that the literal string null can map to 0; otherwise
            // Integer.parseInt converts it. Non-numeric text throws NumberFormatException, which
            // the JSONException catch below does not handle, so that exception leaves the
            // constructor.
            if (consentHistory.has("noOfConsents") && !consentHistory.isNull("noOfConsents")) {
                String count = consentHistory.getString("noOfConsents");
                if (count.equals("null"))
                    setNoOfConsents(0);
                else
                    setNoOfConsents(Integer.parseInt(count));
            }
            // startTime and expireTime are kept as the raw JSON text, unlike the range dates
            // below, which are reformatted.
            if (consentHistory.has("startTime") && !consentHistory.isNull("startTime"))
                startTime = consentHistory.getString("startTime");
            if (consentHistory.has("expireTime") && !consentHistory.isNull("expireTime"))
                expireTime = consentHistory.getString("expireTime");
            if (consentHistory.has("refConsentArtefactId") && !consentHistory.isNull("refConsentArtefactId"))
                refConsentArtefactId = consentHistory.getString("refConsentArtefactId");
            // getInt here, and for linkedAccounts below, throws on a value that cannot be read as
            // a number, which aborts the remaining steps.
            if (consentHistory.has("purposeId") && !consentHistory.isNull("purposeId"))
                purposeId = consentHistory.getInt("purposeId");
            if (consentHistory.has("purposeText") && !consentHistory.isNull("purposeText"))
                purposeText = consentHistory.getString("purposeText");
            // Both range ends are stored as CommonUtils.getFormattedDate output, not as the raw
            // JSON text.
            if (consentHistory.has("datarangeFrom") && !consentHistory.isNull("datarangeFrom"))
                datarangeFrom = CommonUtils.getFormattedDate(consentHistory.getString("datarangeFrom"));
            if (consentHistory.has("datarangeTo") && !consentHistory.isNull("datarangeTo"))
                datarangeTo = CommonUtils.getFormattedDate(consentHistory.getString("datarangeTo"));
            if (consentHistory.has("frequencyUnit") && !consentHistory.isNull("frequencyUnit"))
                frequencyUnit = consentHistory.getString("frequencyUnit");
            if (consentHistory.has("frequencyValue") && !consentHistory.isNull("frequencyValue"))
                frequencyValue = consentHistory.getString("frequencyValue");
            // consentTypes is stored here as one string, whereas Consent keeps consentTypes as a
            // JSONArray.
            if (consentHistory.has("consentTypes") && !consentHistory.isNull("consentTypes"))
                consentTypes = consentHistory.getString("consentTypes");
            if (consentHistory.has("purpose") && !consentHistory.isNull("purpose"))
                purpose = consentHistory.getString("purpose");
            if (consentHistory.has("fiu_name") && !consentHistory.isNull("fiu_name"))
                fiuName = consentHistory.getString("fiu_name");
            if (consentHistory.has("consentStatus") && !consentHistory.isNull("consentStatus"))
                consentStatus = consentHistory.getString("consentStatus");
            if (consentHistory.has("linkedAccounts") && !consentHistory.isNull("linkedAccounts"))
                linkedAccounts = consentHistory.getInt("linkedAccounts");
            // Unlike the other keys, this one is guarded by comparing its text to null, ignoring
            // case, instead of by isNull. The value is stored as lastAccessedDate after passing
            // through CommonUtils.getFormattedDate.
            if (consentHistory.has("consentUpdatedAt") && !consentHistory.getString("consentUpdatedAt").equalsIgnoreCase("null")){
                lastAccessedDate = CommonUtils.getFormattedDate(consentHistory.getString("consentUpdatedAt"));
            }
            if (consentHistory.has("consentId") && !consentHistory.isNull("consentId"))
                consentId = consentHistory.getString("consentId");
            // The JSON key otprefNumber uses a lowercase r, while the field is otpRefNumber.
            if (consentHistory.has("otprefNumber") && !consentHistory.isNull("otprefNumber"))
                otpRefNumber = consentHistory.getString("otprefNumber");
            if (consentHistory.has("refId") && !consentHistory.isNull("refId"))
                refId = consentHistory.getString("refId");
            if (consentHistory.has("fipId") && !consentHistory.isNull("fipId"))
                fipId = consentHistory.getString("fipId");
            if (consentHistory.has("fipName") && !consentHistory.isNull("fipName"))
                fipName = consentHistory.getString("fipName");
            // The JSON key ends in uppercase ID, while the field ends in Id.
            if (consentHistory.has("consentArtefactID") && !consentHistory.isNull("consentArtefactID"))
                consentArtefactId = consentHistory.getString("consentArtefactID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getConsentArtefactId() {
        return consentArtefactId;
    }

    public void setConsentArtefactId(String consentArtefactId) {
        this.consentArtefactId = consentArtefactId;
    }

    /**
     * Holds the formatted consentUpdatedAt value from the JSON constructor, or null if that key
     * was absent or held the text null.
     */
    public String getLastAccessedDate() {
        return lastAccessedDate;
    }

    public void setLastAccessedDate(String lastAccessedDate) {
        this.lastAccessedDate = lastAccessedDate;
    }

    /**
     * A count read from the JSON, unlike Consent's list of LinkedAccountsModel objects.
     */
    public int getLinkedAccounts() {
        return linkedAccounts;
    }

    public void setLinkedAccounts(int linkedAccounts) {
        this.linkedAccounts = linkedAccounts;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getLoanType() {
        return loanType;
    }

    public void setLoanType(String loanType) {
        this.loanType = loanType;
    }

    public String getNumOfAccounts() {
        return numOfAccounts;
    }

    public void setNumOfAccounts(String numOfAccounts) {
        this.numOfAccounts = numOfAccounts;
    }

    public String getLoanPurpose() {
        return loanPurpose;
    }

    public void setLoanPurpose(String loanPurpose) {
        this.loanPurpose = loanPurpose;
    }

    public String getLoanTime() {
        return loanTime;
    }

    public void setLoanTime(String loanTime) {
        this.loanTime = loanTime;
    }

    public String getLoanDecline() {
        return loanDecline;
    }

    public void setLoanDecline(String loanDecline) {
        this.loanDecline = loanDecline;
    }

    public String getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(String consentStatus) {
        this.consentStatus = consentStatus;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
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

    public String getRefUserId() {
        return refUserId;
    }

    public void setRefUserId(String refUserId) {
        this.refUserId = refUserId;
    }

    /**
     * 0 for any entry built by the JSON constructor, since no key feeds refFIUId.
     */
    public int getRefFIUId() {
        return refFIUId;
    }

    public void setRefFIUId(int refFIUId) {
        this.refFIUId = refFIUId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 0 when the key was absent, JSON null, or the text null.
     */
    public int getNoOfConsents() {
        return noOfConsents;
    }

    /**
     * The constructor calls this setter, so any change made here also affects how noOfConsents is
     * parsed.
     */
    public void setNoOfConsents(int noOfConsents) {
        this.noOfConsents = noOfConsents;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getRefConsentArtefactId() {
        return refConsentArtefactId;
    }

    public void setRefConsentArtefactId(String refConsentArtefactId) {
        this.refConsentArtefactId = refConsentArtefactId;
    }

    public int getPurposeId() {
        return purposeId;
    }

    public void setPurposeId(int purposeId) {
        this.purposeId = purposeId;
    }

    public String getPurposeText() {
        return purposeText;
    }

    public void setPurposeText(String purposeText) {
        this.purposeText = purposeText;
    }

    /**
     * Holds what getFormattedDate produced during parsing, or the raw value a setter passed in.
     */
    public String getDatarangeFrom() {
        return datarangeFrom;
    }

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

    public void setFrequencyValue(String frequencyValue) {
        this.frequencyValue = frequencyValue;
    }

    public String getConsentTypes() {
        return consentTypes;
    }

    public void setConsentTypes(String consentTypes) {
        this.consentTypes = consentTypes;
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

    public boolean getIsRequest() {
        return isRequest;
    }

    public void setIsRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }

    public String getFiuID() {
        return fiuID;
    }

    public void setFiuID(String fiuID) {
        this.fiuID = fiuID;
    }

    public String getConsentId() {
        return consentId;
    }

    public void setConsentId(String consentId) {
        this.consentId = consentId;
    }

    public String getOtpRefNumber() {
        return otpRefNumber;
    }

    public void setOtpRefNumber(String otpRefNumber) {
        this.otpRefNumber = otpRefNumber;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getFipId() {
        return fipId;
    }

    public void setFipId(String fipId) {
        this.fipId = fipId;
    }

    public String getFipName() {
        return fipName;
    }

    public void setFipName(String fipName) {
        this.fipName = fipName;
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

    /**
     * Both timestamps are parsed with the same pattern, which needs milliseconds and a literal Z,
     * so a value without the .SSS part fails to parse and the method returns 0. The quoted Z is
     * not read as a zone, so both dates are taken in the default time zone, which keeps their
     * relative order. The arguments are swapped, comparing incoming to this: if this entry is an
     * hour older, incomingDate is later and the result is positive, so this entry sorts after the
     * other, giving newest first.
     */
    @Override
    public int compareTo(ConsentHistory consentHistory) {
        // An entry without a timestamp compares as equal, like one whose timestamp can't be parsed.
        if (getTimeStamp() == null || consentHistory.getTimeStamp() == null) return 0;
        try {
            // A new SimpleDateFormat is built on every call; that class is not thread-safe, so
            // sharing one instance would need locking.
            Date thisDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").
                    parse(getTimeStamp());
            Date incomingDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").
                    parse(consentHistory.getTimeStamp());
            return incomingDate.compareTo(thisDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException has been printed, so unparseable timestamps compare
        // as equal.
        return 0;
    }
}
