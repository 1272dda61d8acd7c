package com.prilalia.app.interfaces;

import com.prilalia.app.model.LinkedAccountsModel;

/**
 * Passes the chosen account plus an int type that tells actions apart.
 */
public interface SelectLinkAccount {
    void onSelectAccount(LinkedAccountsModel data, int type);
}
