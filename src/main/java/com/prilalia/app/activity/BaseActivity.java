package com.prilalia.app.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.prilalia.app.utils.LocalizationHelper;

/**
 * Base of every screen: applies the saved language to the activity's context.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocalizationHelper.setLocale(base));
    }
}
