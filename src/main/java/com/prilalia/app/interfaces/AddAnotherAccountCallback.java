/*
 * Declares one callback that receives a Bank and an int count of connected accounts.
 */
package com.prilalia.app.interfaces;

import com.prilalia.app.model.Bank;

public interface AddAnotherAccountCallback {
    void onAddAccountClicked(Bank bank, int connectedAccountsSize);
}
