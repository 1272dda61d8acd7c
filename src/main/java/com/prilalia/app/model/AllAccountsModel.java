/*
 * A mutable bean for account rows: the JSON constructor reads each value under a primary key and
 * falls back to an alternate key, while the no-arg constructor plus setters build header rows or
 * rows filled by hand. Several values are stored twice (fipName and bankName, accountType and
 * accType); they start equal from JSON, but each setter changes only its own copy.
 */
package com.prilalia.app.model;

import org.json.JSONObject;

/**
 * One account row (dashboard "bankAccounts"/"unLinkedBankAccounts", consent-details "accounts") or a
 * section header row (isHeader, headerText).
 */
public class AllAccountsModel {
    /**
     * Fields are package-private, so classes in this package can read or write them without the
     * setters.
     */
    String headerText, accountNumber, maskedAccountNumber, accountType, accType, FIType, bankName,
            fipId, fipName, userId, linkRefNumber, nickName, balance, account, response;
    /**
     * Starts as "" rather than null on both constructors; only an explicit setImageUrl(null) makes
     * it null.
     */
    String imageUrl = "";
    boolean isHeader, isLinked;
    /**
     * Stays 0 on the no-arg constructor and when "userAccountID" is missing.
     */
    int accountId;

    /**
     * Every String but imageUrl stays null until its setter runs.
     */
    public AllAccountsModel() {
    }

    /**
     * The names, numbers and types are never null: a missing key gives "" (after the fallback key).
     * userID, linkRefNumber and nickName stay null when absent, so the approve body leaves them out.
     */
    public AllAccountsModel(JSONObject account) {
        // optInt gives 0 when the key is absent or not numeric; a numeric string such as "12" is
        // parsed to 12.
        accountId = account.optInt("userAccountID");
        userId = account.optString("userID", null);
        fipId = account.optString("fipID");
        fipName = account.optString("FIPName");
        // A copy taken once: setBankName later changes bankName only, and getFipName keeps the
        // JSON value.
        bankName = fipName;
        // The inner optString runs first and becomes the default, so the primary key wins when
        // present: {"FIType":"DEPOSIT"} gives "DEPOSIT", {"fiType":"TERM","FIType":"DEPOSIT"}
        // gives "TERM", and neither key gives "".
        FIType = account.optString("fiType", account.optString("FIType"));
        accountType = account.optString("accountType", account.optString("accType"));
        // Same value as accountType at construction; setAccType and setAccountType afterwards
        // change only their own field.
        accType = accountType;
        // Same fallback order: "accountRefNumber" is preferred over "accRefNumber", and
        // "maskedAccountNumber" over "maskedAccNumber" on the next line.
        accountNumber = account.optString("accountRefNumber", account.optString("accRefNumber"));
        maskedAccountNumber = account.optString("maskedAccountNumber", account.optString("maskedAccNumber"));
        linkRefNumber = account.optString("linkRefNumber", null);
        nickName = account.optString("nickName", null);
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getFIType() {
        return FIType;
    }

    public void setFIType(String FIType) {
        this.FIType = FIType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * The FIP id; read back through getFipId.
     */
    public void setBankID(String bankID) {
        // fipName is not touched, so after this call the id and getFipName can refer to different
        // providers.
        this.fipId = bankID;
    }

    public String getFipId() {
        return fipId;
    }

    public String getFipName() {
        return fipName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsLinked(boolean isLinked) {
        this.isLinked = isLinked;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getUserId() {
        return userId;
    }

    public String getLinkRefNumber() {
        return linkRefNumber;
    }

    public void setLinkRefNumber(String linkRefNumber) {
        this.linkRefNumber = linkRefNumber;
    }

    public String getNickName() {
        return nickName;
    }
}
