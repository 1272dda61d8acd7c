/*
 * Builds one provider from a GET app/fip entry, copying its name, id, logo, FI types and
 * identifier list. loadBanksList turns the whole "fips" array into Bank objects in the shared
 * static Onemoney.banksList, replacing its contents. The remaining fields (apiStatus, failedMsg,
 * otp, otpRefNumber, disable, linkModels) start empty or false and are set through setters while
 * an account is being linked.
 */
package com.prilalia.app.model;

import com.prilalia.app.Onemoney;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A Financial Information Provider from GET app/fip, plus its linking state. bankId holds the same
 * fipID as fipId. identifiers, FIs and linkModels are never null.
 */
public class Bank {
    /**
     * bankId starts equal to fipId, but setBankId changes only bankId.
     */
    String bankName, bankLogoUrl, fipId, code, bankId, apiStatus, failedMsg, otp, otpRefNumber;
    /**
     * selectable is true both on the no-arg constructor and when the JSON has no "selectable";
     * disable and strongIdentifierVerified start false.
     */
    boolean selectable = true, disable, strongIdentifierVerified;
    ArrayList<Identifier> identifiers = new ArrayList<>();
    ArrayList<String> FIs = new ArrayList<>();
    /**
     * setLinkModels swaps the reference, so a list fetched earlier through getLinkModels no longer
     * belongs to this Bank.
     */
    ArrayList<LinkedAccountsModel> linkModels = new ArrayList<>();

    public Bank() {
    }

    public Bank(JSONObject fip) {
        bankName = fip.optString("FIPName");
        fipId = fip.optString("fipID");
        bankId = fipId;
        // Unlike the other strings, a missing "code" gives null, not "".
        code = fip.optString("code", null);
        bankLogoUrl = fip.optString("logoUrl");
        // {"selectable": false} gives false; without the key the default true is kept.
        selectable = fip.optBoolean("selectable", true);
        JSONArray fiTypes = fip.optJSONArray("fiTypes");
        // The null test sits in the loop condition, so a missing "fiTypes" leaves FIs empty; each
        // entry is stored as its string form.
        for (int i = 0; fiTypes != null && i < fiTypes.length(); i++)
            FIs.add(fiTypes.optString(i));
        JSONArray identifierArray = fip.optJSONArray("identifiers");
        // Entries that are not JSON objects are skipped, so identifiers can be shorter than the
        // array: three entries, one of them a string, give two identifiers.
        for (int i = 0; identifierArray != null && i < identifierArray.length(); i++) {
            JSONObject identifier = identifierArray.optJSONObject(i);
            if (identifier != null)
                identifiers.add(new Identifier(identifier));
        }
    }

    /** Fills Onemoney.banksList from the "fips" of a GET app/fip answer. */
    public static void loadBanksList(JSONObject response) throws JSONException {
        // getJSONArray throws when "fips" is absent or not an array, and it runs before clear(),
        // so the previous list survives that failure.
        JSONArray fips = response.getJSONArray("fips");
        Onemoney.banksList.clear();
        for (int i = 0; i < fips.length(); i++) {
            // If an element is not an object, getJSONObject throws here and the list keeps only
            // the banks added before it.
            Onemoney.banksList.add(new Bank(fips.getJSONObject(i)));
        }
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public String getFipId() {
        return fipId;
    }

    public String getCode() {
        return code;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public ArrayList<Identifier> getIdentifiers() {
        return identifiers;
    }

    public ArrayList<String> getFIs() {
        return FIs;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public ArrayList<LinkedAccountsModel> getLinkModels() {
        return linkModels;
    }

    public void setLinkModels(ArrayList<LinkedAccountsModel> linkModels) {
        this.linkModels = linkModels;
    }

    public String getApiStatus() {
        return apiStatus;
    }

    public void setApiStatus(String apiStatus) {
        this.apiStatus = apiStatus;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }

    public boolean getDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getOtpRefNumber() {
        return otpRefNumber;
    }

    public void setOtpRefNumber(String otpRefNumber) {
        this.otpRefNumber = otpRefNumber;
    }

    public boolean isStrongIdentifierVerified() {
        return strongIdentifierVerified;
    }

    public void setStrongIdentifierVerified(boolean strongIdentifierVerified) {
        this.strongIdentifierVerified = strongIdentifierVerified;
    }
}
