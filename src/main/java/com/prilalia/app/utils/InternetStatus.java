/*
 * Checks whether the device has a usable network connection and builds a no-connection dialog.
 * Both helpers are static and take the context they need as an argument.
 */
package com.prilalia.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.prilalia.app.R;
import com.prilalia.app.component.ConfirmationAlertDialog;
import com.prilalia.app.interfaces.PopupActions;

public class InternetStatus {
    Context mContext;

    public InternetStatus(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when an active network exists and reports itself available, connected and
     * connected-or-connecting. getActiveNetworkInfo is called again for each of these tests.
     */
    public static boolean isInternetOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected() &&
                connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }



    public static void offlineAlert(Context context) {
        String title = context.getString(R.string.no_internet_connection);
        String message = context.getString(R.string.no_internet_connection);
        String positiveButtonString = context.getString(R.string.yes);
        String negativeButtonString = context.getString(R.string.no);
        // The title and message use the same string, and the callback is empty, so neither Yes nor
        // No triggers any action from this method.
        ConfirmationAlertDialog confirmationAlertDialog = new ConfirmationAlertDialog(context, R.style.overlay_styles, title, message, true,positiveButtonString,negativeButtonString, new PopupActions() {
            @Override
            public void onPopupActions(int id) {

            }
        });
    }
}
