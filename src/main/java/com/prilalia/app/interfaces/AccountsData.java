/*
 * Declares one no-argument callback, onAccountsDataChanged, for implementers to run.
 */
package com.prilalia.app.interfaces;

public interface AccountsData {
    void onAccountsDataChanged();
}
