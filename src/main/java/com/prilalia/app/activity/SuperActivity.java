/*
 * Base screen for the app's activities. On creation it fills a list of enabled bank names from
 * string resources, and it answers name lookups against that list and a removed list. It closes a
 * result dialog that is still showing when the screen stops, and it wires a shared header title
 * and back icon.
 */
package com.prilalia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilalia.app.R;
import com.prilalia.app.component.SuccessFailureToaster;

import java.util.ArrayList;

public class SuperActivity extends BaseActivity {

    public SuccessFailureToaster successFailureToaster;
    /**
     * Starts empty because initializeRemovedBanksList adds nothing.
     */
    public ArrayList<String> removedBanksList = new ArrayList<>();
    public ArrayList<String> enableBanksList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeEnableBanksList();
        initializeRemovedBanksList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog on stop keeps it from outliving the visible screen.
        if (successFailureToaster != null && successFailureToaster.isShowing()) {
            successFailureToaster.dismissDialog();
        }
    }

    private void initializeRemovedBanksList() {
    }
    private void initializeEnableBanksList() {
        enableBanksList.add(getString(R.string.idfc_bank_text));
        enableBanksList.add(getString(R.string.sbi_bank_text));
        enableBanksList.add(getString(R.string.kotak_bank_text));
        enableBanksList.add(getString(R.string.icici_bank_text));
    }
    public Boolean isBankRemoved(String bankName) {
        // Matching uses exact String equality against the localized names, so a name must match
        // the resource text character for character.
        return removedBanksList.indexOf(bankName) != -1;
    }
    public Boolean isBankEnabled(String bankName) {
        return enableBanksList.indexOf(bankName) != -1;
    }

    public void setToolBar(int titleRes) {
        TextView tv = findViewById(R.id.head);
        tv.setText(titleRes);
        setBackClickListener();
    }

    public void setToolBar(String title) {
        TextView tv = findViewById(R.id.head);
        tv.setText(title);
        setBackClickListener();
    }

    public void setBackClickListener() {
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls BaseActivity's onBackPressed directly, bypassing overrides in subclasses
                // such as RegistrationActivity's.
                SuperActivity.super.onBackPressed();
            }
        });
    }

    public void hideBackButton() {
        findViewById(R.id.back_icon).setVisibility(View.GONE);
    }
}
