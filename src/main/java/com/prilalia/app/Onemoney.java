/*
 * Helpers shared across the app, kept in static fields and static methods of the Application
 * subclass. onCreate stores the instance in appContext and then sets the language; later calls
 * read appContext for resources. The lookup helpers scan the static banksList and fiuList lists,
 * so they return "" until those lists hold entries. The other helpers map consent action types to
 * string resources and status words, format identifiers and dates, and build small JSONObject
 * request bodies.
 */
package com.prilalia.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Button;

import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.model.Bank;
import com.prilalia.app.model.FIUDataModel;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.Constants;
import com.prilalia.app.utils.LocalizationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Onemoney extends Application {

    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    public static Onemoney appContext;

    public static final String XXXXXXXXXX = "xxxxxxxxxx";

    /**
     * Static mutable lists shared by every screen in the process; each lookup below scans them in
     * order and returns the first match.
     */
    public static List<Bank> banksList = new ArrayList<>();
    public static List<FIUDataModel> fiuList = new ArrayList<>();
    public static List<Bank> selectedBanksList = new ArrayList<>();
    public static ArrayList<Bank> discoveredaccountslist = new ArrayList<>();
    public static JSONObject accountsList = new JSONObject();
    public static String lang = "en";

/**
 * Returns the instance stored by onCreate, or null if called before it.
 */
public static synchronized Onemoney getInstance() {
        return appContext;
    }

    /**
     * Keeps only the last four characters after the fixed prefix; a value shorter than four
     * characters makes substring throw.
     */
    public static String getMaskedAccountNumber(String value) {
        if (value != null && !value.isEmpty()) {
            return XXXXXXXXXX + value.substring(value.length() - 4);
        } else {
            return "";
        }
    }


    /**
     * Compares bank names exactly and with case, unlike the id lookups below.
     */
    public static String getBankLogoUrl(String fipName){
        for (int i = 0;i<banksList.size();i++){
            if(banksList.get(i).getBankName().equals(fipName)){
                   return banksList.get(i).getBankLogoUrl();
            }
        }
        return "";
    }

    public static String capitalizeFirstLetter(String originalString) {
        if(originalString.isEmpty()) return "";
        return CommonUtils.getCapsFirstLetterOfWord(originalString);

    }

    /**
     * With underscores, each word is title-cased and joined by spaces: "SAVINGS_ACCOUNT" gives
     * "Savings Account". Without them, only the first letter is raised and the result goes through
     * getIdentifierName, so "MOBILE" gives "Mobile number" and "email" gives "Email".
     */
    public static String getFormattedIdentifier(String identifier) {
        if (identifier != null && identifier.contains("_")) {
            String[] words = identifier.split("_");
            for (int i = 0; i < words.length; i++) {
                words[i] = words[i].substring(0, 1).toUpperCase() +
                        words[i].substring(1).toLowerCase();
            }
            return TextUtils.join(" ", words);
        } else if (identifier != null && !identifier.isEmpty()) {
            return getIdentifierName(identifier.substring(0, 1).toUpperCase() +
                    identifier.substring(1));
        } else {
            // Null gives "", as the empty string does.
            return identifier == null ? "" : getIdentifierName(identifier);
        }
    }

    /**
     * Maps the two known codes to labels; any other string is returned unchanged.
     */
    public static String getIdentifierName(String capitalString) {
        switch (capitalString) {
            case "MOBILE":
                capitalString = "Mobile number";
                break;
            case "ACCNO":
                capitalString = "Account number";
                break;
        }
        return capitalString;
    }

    /**
     * Both revoke types share one header; an unknown type gives -1, and a null type makes the
     * String switch throw NullPointerException.
     */
    public static int getConsentActionHeaderText(String actionType) {
        switch (actionType) {
            case "approve":
                return R.string.approve_consent;
            case "reject":
                return R.string.reject_consent;
            case "pause":
                return R.string.pause_consent;
            case "resume":
                return R.string.resume_consent;
            case "active_revoke":
            case "inactive_revoke":
                return R.string.revoke_consent;
            case "data_request_approve":
                return R.string.approve_data_request;
        }
        return -1;
    }

    /**
     * "approve" and "reject" pass through as lower-case words, while the others map to upper-case
     * status values that isRevoked and isPaused check; unknown types give "".
     */
    public static String getStatusFromConsentActionType(String actionType) {
        switch (actionType) {
            case "approve":
                return "approve";
            case "reject":
                return actionType;
            case "pause":
                return "PAUSED";
            case "resume":
                return "ACTIVE";
            case "active_revoke":
            case "inactive_revoke":
                return "REVOKED";
        }
        return "";
    }

    /**
     * The 'Z' is matched as a literal, so the zone is set to read the time as GMT; it is shown in
     * the device's default time zone. A string in another pattern is returned as given. New
     * formatters on each call avoid sharing SimpleDateFormat, which is not thread-safe.
     */
    public static String convertDate(String dateString) {
        SimpleDateFormat currentDateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        currentDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat desiredDateFormat = new SimpleDateFormat(
                "dd MMM yyyy");

        // Convert the date to a date object
        Date date = null;
        try {
            date = currentDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateString;
        }

        // Return the date in the desired format
        return desiredDateFormat.format(date);
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so a null otp leaves "OTP"
     * out of the body.
     */
    public static JSONObject consentUpdateRequest(String consentID, String status, String otp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("consentID", consentID);
            jsonObject.put("status", status);
            jsonObject.put("OTP", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static boolean isRevoked(String status){
        return status.equals("REVOKED");
    }

    public static boolean isPaused(String status){
        return status.equals("PAUSED");
    }

    /**
     * Revoked disables both buttons and greys them out. Paused and other states change only the
     * update button's text, leaving enabled state and colour as they are.
     */
    public static void setActionConsentActionsButtonStatus(String status, Button btUpdate, Button btRevoke){
        int greyColor = appContext.getResources().getColor(R.color.colorGrey);
        if(isRevoked(status)){
            btRevoke.setText(R.string.revoked);
            btRevoke.setTextColor(greyColor);
            btRevoke.setEnabled(false);
            btUpdate.setText(R.string.pause);
            btUpdate.setTextColor(greyColor);
            btUpdate.setEnabled(false);
        } else if(isPaused(status)){
            btUpdate.setText(R.string.resume);
        } else {
            btUpdate.setText(R.string.pause);
        }
    }

    /**
     * Matches the FIP id with case ignored; a null id in the list makes the call throw.
     */
    public static String getBankLogoUrlById(String fipId){
        for (int i = 0;i<banksList.size();i++){
            if(banksList.get(i).getFipId().equalsIgnoreCase(fipId)){
                return banksList.get(i).getBankLogoUrl();
            }
        }
        return "";
    }

    public static String getFiuLogoUrl(String fiuId){
        for (int i = 0; i< fiuList.size(); i++){
            if(fiuList.get(i).getFiuID().equalsIgnoreCase(fiuId)){
                return fiuList.get(i).getSmallUrl();
            }
        }
        return "";
    }

    /**
     * Trims both ids before comparing, so a null fiuId throws.
     */
    public static String getFiuName(String fiuId){
        for (int i = 0; i< fiuList.size(); i++){
            if(fiuList.get(i).getFiuID().trim().equalsIgnoreCase(fiuId.trim())){
                return fiuList.get(i).getName().trim();
            }
        }
        return "";
    }


    /**
     * The UAT check is repeated for each bank; the result is the same on every pass.
     */
    public static String getBankName(String fipId){
        for (int i = 0;i<banksList.size();i++){
            // On UAT builds a bank may also be matched by its code
            if(Constants.AA_BASE_URL.contains("app-uat")){
                if(banksList.get(i).getFipId().equalsIgnoreCase(fipId) ||
                        (banksList.get(i).getCode() != null && banksList.get(i).getCode().equalsIgnoreCase(fipId))){
                    return banksList.get(i).getBankName();
                }
            } else {
                if(banksList.get(i).getFipId().equalsIgnoreCase(fipId)){
                    return banksList.get(i).getBankName();
                }
            }
        }
        return "";
    }

    public static JSONObject getOtpObject(String actionType){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actionType", actionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before setLocale, which builds SharedPrefs from appContext.
        appContext = this;
        setLocale();
    }

    public void setLocale(){
        SharedPrefs sharedPrefs = new SharedPrefs(appContext);
        String savedLocale = sharedPrefs.getSavedLocale();
        // An empty saved value keeps the current lang (initially "en"); the chosen value is then
        // saved back as the current locale.
        if(!savedLocale.equals(""))
            lang = savedLocale;
        sharedPrefs.saveCurrentLocale(lang);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the localized context is in place before any resource is
        // loaded.
        super.attachBaseContext(LocalizationHelper.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied because a configuration change can reset the locale to the system one.
        LocalizationHelper.setLocale(this);

    }
}
