/*
 * Models one consent, built in two steps. A new instance starts with empty arrays and an empty
 * list, then setConsentInfo fills most fields from a consent JSON object and setLinkedAccounts
 * turns a JSON array into LinkedAccountsModel objects. Parsing and the setters write the same
 * fields, so a later setter call replaces what parsing stored.
 */
package com.prilalia.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consent {

    String timeStamp,
            txnid,
            consentArtefactId,
            consentId,
            status,
            startTime,
            expireTime,
            dataConsumerId,
            purposeText,
            dataRangeFrom,
            dataRangeTo,
            fetchType;

    /**
     * Both arrays start empty rather than null, so their getters return an empty JSONArray until
     * setConsentInfo or a setter replaces them.
     */
    JSONArray fiTypes = new JSONArray(),
                consentTypes = new JSONArray();

    /**
     * Starts empty; setLinkedAccounts swaps in a fresh list rather than appending to this one.
     */
    ArrayList<LinkedAccountsModel> linkedAccounts = new ArrayList<>();
    /**
     * Both stay null unless ConsentDetail carries Frequency or DataLife, or a setter assigns them.
     */
    ConsentParam frequency, dataLife;

    /**
     * The data range has no setters; only setConsentInfo fills it, from FIDataRange.
     */
    public String getDataRangeFrom() {
        return dataRangeFrom;
    }

    public String getDataRangeTo() {
        return dataRangeTo;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTxnid() {
        return txnid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public String getConsentArtefactId() {
        return consentArtefactId;
    }

    public void setConsentArtefactId(String consentArtefactId) {
        this.consentArtefactId = consentArtefactId;
    }

    public String getConsentId() {
        return consentId;
    }

    public void setConsentId(String consentId) {
        this.consentId = consentId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public JSONArray getFiTypes() {
        return fiTypes;
    }

    public void setFiTypes(JSONArray fiTypes) {
        this.fiTypes = fiTypes;
    }

    public JSONArray getConsentTypes() {
        return consentTypes;
    }

    public void setConsentTypes(JSONArray consentTypes) {
        this.consentTypes = consentTypes;
    }

    public ArrayList<LinkedAccountsModel> getLinkedAccounts() {
        return linkedAccounts;
    }

    /**
     * Builds a new list, so earlier accounts are dropped, and the array must be non-null because
     * length() is called on it. An element that getJSONObject rejects is printed and skipped while
     * the loop goes on, so a three-element array with one bad entry yields two accounts.
     */
    public void setLinkedAccounts(JSONArray linkedAccounts) {
        this.linkedAccounts = new ArrayList<>();
        for (int i=0; i<linkedAccounts.length(); i++) {
            try {
                LinkedAccountsModel accountModel = new LinkedAccountsModel(linkedAccounts.getJSONObject(i));
                this.linkedAccounts.add(accountModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ConsentParam getFrequency() {
        return frequency;
    }

    public void setFrequency(ConsentParam frequency) {
        this.frequency = frequency;
    }

    public ConsentParam getDataLife() {
        return dataLife;
    }

    public void setDataLife(ConsentParam dataLife) {
        this.dataLife = dataLife;
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

    public String getPurposeText() {
        return purposeText;
    }

    public void setPurposeText(String purposeText) {
        this.purposeText = purposeText;
    }

    public String getDataConsumerId() {
        return dataConsumerId;
    }

    public void setDataConsumerId(String dataConsumerId) {
        this.dataConsumerId = dataConsumerId;
    }

    /**
     * Fields whose keys are missing keep their previous values instead of being cleared, so a
     * second call merges into the first. Any JSONException ends parsing at that step and is only
     * printed, so the fields after it stay untouched.
     */
    public void setConsentInfo(JSONObject consent) {
        try {
            if (consent.has("timestamp"))
                timeStamp = consent.getString("timestamp");
            if (consent.has("txnid"))
                txnid = consent.getString("txnid");

            // ConsentDetail is required: if it is absent, getJSONObject throws, and only timestamp
            // and txnid, read above, get set.
            JSONObject consentDetail = consent.getJSONObject("ConsentDetail");
            if (consentDetail.has("Frequency"))
                frequency = new ConsentParam(consentDetail.getJSONObject("Frequency"));
            if (consentDetail.has("DataLife"))
                dataLife = new ConsentParam(consentDetail.getJSONObject("DataLife"));
            if (consentDetail.has("fiTypes"))
                fiTypes = consentDetail.getJSONArray("fiTypes");
            if (consentDetail.has("consentTypes"))
                consentTypes = consentDetail.getJSONArray("consentTypes");
            if (consentDetail.has("fetchType"))
                fetchType = consentDetail.getString("fetchType");
            if (consentDetail.has("consentStart"))
                startTime = consentDetail.getString("consentStart");
            if (consentDetail.has("consentExpiry"))
                expireTime = consentDetail.getString("consentExpiry");
            // DataConsumer must hold an id; without one, the exception skips Purpose and
            // FIDataRange.
            if (consentDetail.has("DataConsumer"))
                dataConsumerId = consentDetail.getJSONObject("DataConsumer").getString("id");
            if (consentDetail.has("Purpose")){
                if (consentDetail.getJSONObject("Purpose").has("text"))
                    purposeText = consentDetail.getJSONObject("Purpose").getString("text");
            }
            // from is read before to, so a range that lacks to still sets dataRangeFrom and leaves
            // dataRangeTo as it was.
            if (consentDetail.has("FIDataRange")){
                dataRangeFrom = consentDetail.getJSONObject("FIDataRange").getString("from");
                dataRangeTo = consentDetail.getJSONObject("FIDataRange").getString("to");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
