/*
 * Carries out navigation drawer choices for the screen whose Context it holds. Each action first
 * checks connectivity through InternetStatus and shows its offline alert instead when there is no
 * connection. When online, an action starts an activity, opens a language picker, or clears the
 * stored session before returning to login. Home and Logout also clear the task stack, so Back
 * cannot return to earlier screens.
 */
package com.prilalia.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.activity.AllAccounts;
import com.prilalia.app.activity.ConsentHistoryActivity;
import com.prilalia.app.activity.DashBoardActivity;
import com.prilalia.app.activity.LoginActivity;
import com.prilalia.app.adapter.ChooseLanguageListAdapter;
import com.prilalia.app.utils.InternetStatus;
import com.prilalia.app.utils.LocalizationHelper;

public class DrawerClickAction {

    Context mcontext;

    public DrawerClickAction(Context context) {
        mcontext = context;
    }

    public void Home() {
         if (InternetStatus.isInternetOn(mcontext)) {
            Intent goToDashboard = new Intent(mcontext, DashBoardActivity.class);
             // CLEAR_TASK takes effect only together with NEW_TASK, so both flags are needed to
             // make the dashboard the only activity in its task.
             goToDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
             goToDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mcontext.startActivity(goToDashboard);
        } else {
            InternetStatus.offlineAlert(mcontext);
        }
    }

    public void BalanceTransactions(){
        if (InternetStatus.isInternetOn(mcontext)) {
            mcontext.startActivity(new Intent(mcontext, AllAccounts.class));
        } else {
            InternetStatus.offlineAlert(mcontext);
        }
    }

    /**
     * Lists the supported languages; choosing one saves it and re-creates the screen in it.
     */
    public void Language() {
        if (InternetStatus.isInternetOn(mcontext)) {
            // Inflated with a null root, so the layout parameters on the popup layout's root are
            // not applied; the AlertDialog supplies the frame.
            View view = LayoutInflater.from(mcontext).inflate(R.layout.popup_choose_language, null);
            AlertDialog dialog = new AlertDialog.Builder(mcontext).setView(view).create();
            RecyclerView languageList = view.findViewById(R.id.language_list);
            languageList.setLayoutManager(new LinearLayoutManager(mcontext));
            // Runs when a language row is chosen. The dialog closes first, then the locale is
            // stored, and the cast below requires mcontext to be an Activity, or recreate fails
            // with ClassCastException.
            languageList.setAdapter(new ChooseLanguageListAdapter(mcontext, language -> {
                dialog.dismiss();
                LocalizationHelper.setLocale(mcontext, language.getKey());
                ((Activity) mcontext).recreate();
            }));
            dialog.show();
        } else {
            InternetStatus.offlineAlert(mcontext);
        }
    }

    public void Profile() {
         if (InternetStatus.isInternetOn(mcontext)) {
            Intent goToConsentHistory = new Intent(mcontext, ConsentHistoryActivity.class);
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
            // Writing empty strings matches the getters' default, so a logged-out user reads the
            // same as one who never logged in.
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
