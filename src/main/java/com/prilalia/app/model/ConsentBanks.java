package com.prilalia.app.model;

/**
 * One bank account row of a consent: bank name, account type and the account number, plain and masked.
 */
public class ConsentBanks {
    String bankName, bankType, accType, accountNumber, maskedAccNumber;

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAccType() {
        return accType;
    }

    public String getMaskedAccNumber() {
        return maskedAccNumber;
    }
}
