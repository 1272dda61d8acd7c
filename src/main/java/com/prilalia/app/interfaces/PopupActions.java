/*
 * Declares one callback, onPopupActions, that passes an int type code along.
 */
package com.prilalia.app.interfaces;

public interface PopupActions {
    void onPopupActions(int type);
}
