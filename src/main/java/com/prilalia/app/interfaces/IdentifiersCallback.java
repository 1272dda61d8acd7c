/*
 * Declares one callback that hands a Bank object to its implementer.
 */
package com.prilalia.app.interfaces;

import com.prilalia.app.model.Bank;

public interface IdentifiersCallback {
    void onSetIdentifiersValues(Bank bank);
}
