package com.prilalia.app.interfaces;

import com.prilalia.app.model.LinkedAccountsModel;

/**
 * Passes the chosen account plus the position of its bank.
 */
public interface SelectLinkAccount {
    void onSelectAccount(LinkedAccountsModel data, int bankPos);
}
