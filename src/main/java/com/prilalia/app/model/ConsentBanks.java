package com.prilalia.app.model;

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
