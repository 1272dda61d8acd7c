/*
 * Holds one transaction's details as plain strings, set and read through paired getters and
 * setters with no parsing or checks. With only the default constructor, every field is null until
 * its setter runs, and every value, including amounts and dates, comes back exactly as stored.
 */
package com.prilalia.app.model;

public class ModelTransactionDetails {
     /**
      * Amounts, charges, balances and dates are Strings, so any arithmetic, ordering or date
      * comparison needs the caller to parse them first; a value like "1,200.50" is kept as
      * written.
      */
     String transactionId,transactionDate,transactionSubType,transactionType,
            transactionAmount, transactionCharge,debitCreditIndicator,transactionValueDate,
            transactionPerticulars,balanceAtTheEndOfTheTransaction;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionSubType() {
        return transactionSubType;
    }

    public void setTransactionSubType(String transactionSubType) {
        this.transactionSubType = transactionSubType;
    }

    /**
     * Returns the stored indicator text unchanged; nothing here restricts it to a debit or credit
     * value.
     */
    public String getDebitCreditIndicator() {
        return debitCreditIndicator;
    }

    public void setDebitCreditIndicator(String debitCreditIndicator) {
        this.debitCreditIndicator = debitCreditIndicator;
    }

    public String getTransactionValueDate() {
        return transactionValueDate;
    }

    public void setTransactionValueDate(String transactionValueDate) {
        this.transactionValueDate = transactionValueDate;
    }

    public String getTransactionPerticulars() {
        return transactionPerticulars;
    }

    public void setTransactionPerticulars(String transactionPerticulars) {
        this.transactionPerticulars = transactionPerticulars;
    }

    public String getBalanceAtTheEndOfTheTransaction() {
        return balanceAtTheEndOfTheTransaction;
    }

    public void setBalanceAtTheEndOfTheTransaction(String balanceAtTheEndOfTheTransaction) {
        this.balanceAtTheEndOfTheTransaction = balanceAtTheEndOfTheTransaction;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionCharge() {
        return transactionCharge;
    }

    public void setTransactionCharge(String transactionCharge) {
        this.transactionCharge = transactionCharge;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * Accepts any string, including null or empty, without format checks.
     */
    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }
}
