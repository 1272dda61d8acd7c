/*
 * Declares one callback that passes an int type code to its implementer.
 */
package com.prilalia.app.interfaces;

public interface BankSelection {
    void onBankSelected(int type);
}
