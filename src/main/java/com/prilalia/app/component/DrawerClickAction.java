package com.prilalia.app.component;

import android.content.Context;
import android.content.Intent;

import com.prilalia.app.activity.ConsentHistoryActivity;
import com.prilalia.app.activity.DashBoardActivity;
import com.prilalia.app.activity.LoginActivity;
import com.prilalia.app.utils.InternetStatus;

/**
 * Drawer item handlers. The ones with a body navigate only when InternetStatus reports a
 * connection; otherwise they show the offline alert and stay put.
 */
public class DrawerClickAction {

    Context mcontext;

    public DrawerClickAction(Context context) {
        mcontext = context;
    }

    public void Home() {
         if (InternetStatus.isInternetOn(mcontext)) {
            Intent goToDashboard = new Intent(mcontext, DashBoardActivity.class);
             // CLEAR_TASK takes effect only together with NEW_TASK. Together they drop the
             // existing back stack, so Back cannot return past the dashboard.
             goToDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
             goToDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mcontext.startActivity(goToDashboard);
        } else {
            InternetStatus.offlineAlert(mcontext);
        }
    }

    public void BalanceTransactions(){

    }
    public void Language() {

    }

    public void Profile() {
         if (InternetStatus.isInternetOn(mcontext)) {
            Intent goToConsentHistory = new Intent(mcontext, ConsentHistoryActivity.class);
            // No flags here, so consent history opens on top of the current stack.
            mcontext.startActivity(goToConsentHistory);
        } else {
            InternetStatus.offlineAlert(mcontext);
        }
    }

    public void Faq()
    {

    }

    public void AboutUs()
    {

    }

    public void Logout() {
         if (InternetStatus.isInternetOn(mcontext)) {
            SharedPrefs sharedPrefs = new SharedPrefs(mcontext);
            // Logout blanks the session id and phone with "". The getters return that same "" when
            // a key is missing, so both cases read as logged out.
            sharedPrefs.insertSessionId("");
            sharedPrefs.insertMobileNumber("");
            Intent intent = new Intent(mcontext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mcontext.startActivity(intent);
        } else {
            InternetStatus.offlineAlert(mcontext);
        }
    }
}
