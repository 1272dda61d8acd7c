/*
 * Wraps one private SharedPreferences file for session, user profile, locale, linked account and
 * onboarding values. The preferences and editor are static, so every instance shares one handle,
 * and each constructor call replaces it; the last Context given wins. Each write opens a fresh
 * editor and saves, mostly with commit. Reads never fail on a missing key: strings default to
 * empty, counts to 0 and the first-time flag to true.
 */
package com.prilalia.app.component;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    /**
     * Static and reassigned by each constructor; calling any method before a SharedPrefs has ever
     * been constructed throws NullPointerException.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private Context mContext;

    public SharedPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences("OneMoney", Context.MODE_PRIVATE);
        mContext = context;
    }

    public void saveCurrentLocale(String locale) {
        editor = sharedPreferences.edit();
        editor.putString("CURRENT_LOCALE", locale);
        // commit blocks until the value is written to disk, and its boolean result is dropped
        // here.
        editor.commit();
    }

    public String getSavedLocale() {
        return sharedPreferences.getString("CURRENT_LOCALE", "");
    }

    public void insertUserId(String user_id) {
        editor = sharedPreferences.edit();
        editor.putString("user_id", user_id);
        editor.commit();
    }

    public void insertSessionId(String session_id) {
        editor = sharedPreferences.edit();
        editor.putString("session_id", session_id);
        editor.commit();
    }

    public void insertMobileNumber(String userPhone) {
        editor = sharedPreferences.edit();
        editor.putString("user_phone", userPhone);
        editor.commit();
    }

    /**
     * Writes user_phone, the same key as insertMobileNumber, so whichever runs last decides the
     * stored number.
     */
    public void insertUserDetails(String user_email, String user_password, String user_phone, String firstName,String user_sub) {
        editor = sharedPreferences.edit();
        editor.putString("user_email", user_email);
        editor.putString("user_phone", user_phone);
        editor.putString("user_firstname", firstName);
        editor.putString("user_subid", user_sub);
        editor.commit();
    }

    public void insertUserName(String firstName) {
        editor = sharedPreferences.edit();
        editor.putString("user_firstname", firstName);
        editor.commit();
    }

    public String getUserEmail() {
        return sharedPreferences.getString("user_email", "");
    }

    public String getUserMobileNumber() {
        return sharedPreferences.getString("user_phone", "");
    }

    public String getUserFirstName() {
        return sharedPreferences.getString("user_firstname", "");
    }

    public String getUserSub()
    {
        return sharedPreferences.getString("user_subid","");
    }

    public String getSessionToken() {
        return sharedPreferences.getString("session_id", "");
    }

    /**
     * Fixed to two slots: ACCOUNT_1 and ACCOUNT_2 plus their balances, all stored as strings.
     */
    public void insertAccountNumbers(String account1, String account2, String account1_balance, String account2_balance) {

        editor = sharedPreferences.edit();
        editor.putString("ACCOUNT_1", account1);
        editor.putString("ACCOUNT_2", account2);
        editor.putString("ACCOUNT_BAL_1", account1_balance);
        editor.putString("ACCOUNT_BAL_2", account2_balance);
        editor.commit();
    }


    public int getIciciAccountCount() {
        return sharedPreferences.getInt("ICICI_ACCOUNTS_COUNT", 0);
    }


    public String getICICDetails(int position) {

        // Keys are built from position, so position 2 reads ICICI_RESPONSE_STRING_2. The count and
        // these keys are read here, but no method of this class writes them.
        return sharedPreferences.getString("ICICI_RESPONSE_STRING_" + position, "");
    }

    public String getICICAccountNumber(int position) {

        return sharedPreferences.getString("ICICI_RESPONSE_ACC_NUM_" + position, "");
    }

    public String getICICMaskNum(int position) {

        return sharedPreferences.getString("ICICI_RESPONSE_MASK_NUM_" + position, "");
    }

    public int getLinkedAccountsCount() {
        // ACCOUNTS_COUNT is separate from the per-bank counts and also defaults to 0.
        return sharedPreferences.getInt("ACCOUNTS_COUNT", 0);
    }

    public String getAccountOne() {
        return sharedPreferences.getString("ACCOUNT_1", "");
    }

    public String getAccountTwo() {
        return sharedPreferences.getString("ACCOUNT_2", "");
    }

    public int getKotakAccountCount() {
        return sharedPreferences.getInt("KOTAK_ACCOUNTS_COUNT", 0);
    }

    public String getKOTAKDetails(int position) {

        // Uses the same scheme as the ICICI keys: position 0 reads KOTAK_RESPONSE_STRING_0, and a
        // missing entry returns empty.
        return sharedPreferences.getString("KOTAK_RESPONSE_STRING_" + position, "");
    }

    public String getKOTAKAccountNumber(int position) {

        return sharedPreferences.getString("KOTAK_RESPONSE_ACC_NUM_" + position, "");
    }
    public String getKOTAKMASKNum(int position) {

        return sharedPreferences.getString("KOTAK_RESPONSE_MASK_NUM_" + position, "");
    }

    public void insertFromMoneyOneStatus(String fromMoneyOneStatus) {
        editor = sharedPreferences.edit();
        editor.putString("FROM_MONEYONE", fromMoneyOneStatus);
        editor.commit();
    }

    public void insertFromConsentStatus(String fromConsentStatus) {
        editor = sharedPreferences.edit();
        editor.putString("FROM_CONSENT", fromConsentStatus);
        editor.commit();
    }

    /**
     * Stored as a string, not a boolean.
     */
    public void insertIsNewUserFromMoneyOne(String isNewUserFromMoneyOne) {
        // Callers must compare a value such as "true" as a string; getIsNewUserFromMoneyOne
        // returns empty when nothing was set.
        editor = sharedPreferences.edit();
        editor.putString("NEW_USER_FROM_MONEYONE", isNewUserFromMoneyOne);
        editor.commit();
    }
    public void insertIsDirectConsent(String isDirectConsent) {
        editor = sharedPreferences.edit();
        editor.putString("DIRECT_CONSENT", isDirectConsent);
        editor.commit();
    }

    public String getFromMoneyoneStatus() {
        return sharedPreferences.getString("FROM_MONEYONE", "");
    }

    public String getFromConsentStatus() {
        return sharedPreferences.getString("FROM_CONSENT", "");
    }

    public String getIsNewUserFromMoneyOne() {
        return sharedPreferences.getString("NEW_USER_FROM_MONEYONE", "");
    }
    public String getIsDirectConsent() {
        return sharedPreferences.getString("DIRECT_CONSENT", "");
    }

    private void setBoolean(String key, boolean data) {

        editor = sharedPreferences.edit();
        editor.putBoolean(key,data);
        // apply, unlike the commit used elsewhere, saves in the background and returns at once.
        editor.apply();
    }

    public boolean getIsFirstTime() {
        // Defaults to true, so a fresh install reads as first time until setIsFirstTime(false) is
        // saved.
        return sharedPreferences.getBoolean("FIRST_TIME", true);
    }

    public void setIsFirstTime(boolean isFirstTime) {
        setBoolean("FIRST_TIME", isFirstTime);
    }

    public boolean getIsFirstTimeLogin() {
        // Reads the same FIRST_TIME key as getIsFirstTime, so the two pairs of methods share one
        // flag, and either setter changes both getters.
        return sharedPreferences.getBoolean("FIRST_TIME", true);
    }

    public void setIsFirstTimeLogin(boolean isFirstTime) {
        setBoolean("FIRST_TIME", isFirstTime);
    }
}
