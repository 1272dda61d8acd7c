/*
 * Static helpers used across screens: formatting amounts with thousands separators, turning GMT
 * timestamps into local display strings, hiding the keyboard, opening a URL, checking mobile
 * numbers, capitalising words, and mapping server error codes, account-type names and purpose keys
 * to string resource ids. The date methods parse their input as GMT and format it in the device's
 * default zone, each call building its own formatters. When a date cannot be parsed, they return
 * the input unchanged. For any unrecognised non-null value, the resource mappers return a fallback
 * resource instead of failing.
 */
package com.prilalia.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prilalia.app.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Set only by the constructor; none of the static methods below read it.
     */
    Context mContext;

    public CommonUtils(Context context) {
        this.mContext = context;
    }

    /**
     * The purpose keys SUMMARY, TRANSACTIONS and PROFILE are matched exactly and case-sensitively
     * by getPurposeStringResource.
     */
    public final static String SUMMARY = "SUMMARY";
    public static final String TRANSACTIONS = "TRANSACTIONS";
    public static final String PROFILE = "PROFILE";
    /**
     * The constants from here down are matched case-insensitively by getFiAccTypeStringResource,
     * so their exact spelling matters: "term-deposit" matches TERM_DEPOSIT but "TERM_DEPOSIT" does
     * not.
     */
    public final static String DEPOSIT = "DEPOSIT";
    public final static String TERM_DEPOSIT = "TERM-DEPOSIT";
    public final static String RECURRING_DEPOSIT = "RECURRING_DEPOSIT";
    public final static String SIP = "SIP";
    public final static String CP = "CP";
    public final static String GOVT_SECURITIES = "GOVT_SECURITIES";
    public final static String EQUITIES = "EQUITIES";
    public final static String BONDS = "BONDS";
    public final static String DEBENTURES = "DEBENTURES";
    public final static String MUTUAL_FUNDS = "MUTUAL_FUNDS";
    public final static String ETF = "ETF";
    public final static String IDR = "IDR";
    public final static String CIS = "CIS";
    public final static String AIF = "AIF";
    public final static String INSURANCE_POLICIES = "INSURANCE_POLICIES";
    public final static String NPS = "NPS";
    public final static String INVIT = "INVIT";
    public final static String REIT = "REIT";
    public final static String SAVINGS = "SAVINGS";
    public final static String CURRENT = "CURRENT";
    public final static String NRE = "NRE";
    public final static String NRO = "NRO";
    public final static String OTHER = "OTHER";

    // Method to add separator over 1000 in a number
    public static String currencyFormat(String amount) {
        // The integer part must fit in an int. For example, "1234.50" gives "1,234.50", the
        // fraction kept exactly as given, and "45000" gives "45,000".
        String[] amountSplit = amount.split("\\.");
        String yourFormattedString = "";
        // java.text.DecimalFormat groups by the interval after the last comma, so this pattern
        // groups in threes: 1234567 becomes "1,234,567".
        DecimalFormat formatter = new DecimalFormat("#,##,###");
        // Only the first two dot-separated parts are used, so "1.2.3" gives "1.2". A non-digit
        // integer part such as "1,234.50" makes parseInt throw NumberFormatException.
        if(amountSplit.length > 1) yourFormattedString = formatter.format(Integer.parseInt(amountSplit[0]));

        // With no dot, the whole string is parsed as the integer, and no fraction is appended.
        return amountSplit.length > 1 ? yourFormattedString+"."+amountSplit[1] : formatter.format(Integer.parseInt(amount));
    }

    public static String getFormattedDate(String timeString, String inputFormatString, String outputFormatString){
        // A null timestamp returns an empty string before any formatter is built.
        if(timeString == null)
            return "";

        // New SimpleDateFormat instances are made on each call because that class keeps mutable
        // parse state and is not safe to share between threads.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputFormatString);
        // Only the input side is pinned to GMT. The output formatter keeps the device zone, so
        // "...T10:00:00.000Z" shows as 15:30 on a device at UTC+05:30.
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputFormatString);

        Date date = null;
        try {
            date = inputFormat.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the caller gets the raw input back rather than an empty string or
            // an exception.
            return timeString;
        }
        return outputFormat.format(date);
    }

    public static String getFormattedDate(String timeString){
        if(timeString == null)
            return "";

        // Example: "2021-03-05T10:20:30.000Z" on a device at UTC+05:30 gives "05-03-2021 15:50".
        return getFormattedDate(timeString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd-MM-yyyy HH:mm");
    }

    /**
     * hides the softkeyboard.
     */
    public static void hideSoftKeyboard(Context mContext, EditText editText){

        // A null field means there is no window token to hide from, so nothing is done.
        if (editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the field's window, so the field must be attached for the keyboard
        // to close. Flags of 0 request an unconditional hide.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void openWebView(Context context, String url){
        Uri uri = Uri.parse(url);
        // ACTION_VIEW lets the system pick whichever app handles the URI's scheme. If none is
        // installed, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static String convertDate(String dateString, String outputDateFormat) {

        // As in getFormattedDate, the timestamp is read as GMT and shown in the device's default
        // zone. Locale.ENGLISH keeps parsing independent of the device language.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputDateFormat);

        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // As in getFormattedDate, unparseable input is returned as given.
            return dateString;
        }

        return outputFormat.format(date);
    }

    public static boolean isValidMobileNumber(String s){
        // The pattern requires ten digits, the first being 6 to 9. Example: "9876543210" passes,
        // and "5876543210" fails.
        Pattern p = Pattern.compile("[6-9]{1}[0-9]{9}");

        Matcher m = p.matcher(s);
        // find alone would accept a longer string. Comparing the match with the whole input
        // rejects "919876543210", whose first match is "9198765432".
        return (m.find() && m.group().equals(s));
    }

    public static String getCapsFirstLetterOfWord(String inputString){
        // The default also lower-cases everything after each word's first letter.
        return getCapsFirstLetterOfWord(inputString, true);
    }

    public static String getCapsFirstLetterOfWord(String inputString, boolean toLowerSecondLetterOnwards){
        // The split happens on hyphen, underscore or space. Adjacent separators such as "a__b"
        // yield empty parts, which the loop skips.
        String[] outputStringParts = inputString.split("-|_| ");

        String outputString;
        StringBuilder stringBuilder = new StringBuilder();

        for (int i=0;i<outputStringParts.length;i++){
            // Convert first letter of word to caps
            if(outputStringParts[i].length() > 0) {
                // With the flag false, the rest of each word keeps its case, so "net_BANKING"
                // gives "Net BANKING " rather than "Net Banking ".
                if(toLowerSecondLetterOnwards)
                    outputString = outputStringParts[i].substring(0, 1).toUpperCase() + outputStringParts[i].substring(1).toLowerCase();
                else
                    outputString = outputStringParts[i].substring(0, 1).toUpperCase() + outputStringParts[i].substring(1);

                // Every kept word is followed by a space, so the result carries a trailing space,
                // and an input with no letters gives "".
                stringBuilder.append(outputString + " ");
            }
        }
        return stringBuilder.toString();
    }

    // Method to get error string to be written to End-user
    public static int getErrorStringResFor(String errorCode, String apiName){
        int errorStringResId;
        // A null errorCode makes the string switch throw NullPointerException. Any code not listed
        // falls to the generic retry message.
        switch (errorCode) {
            case "USER_NOT_FOUND":
                // For this code, and for ACCOUNT_NOT_FOUND, the message depends on which API
                // failed. Example: ("USER_NOT_FOUND", "API_RESEND_OTP") gives the signup-failed
                // message. Here apiName must not be null.
                if(apiName.equals("API_LOGIN") || apiName.equals("API_FORGOT_PASSWORD") || apiName.equals("API_FORGOT_PASSWORD_CONFIRM"))
                    errorStringResId = R.string.provided_mobile_number_is_not_found_please_verify;
                else if(apiName.equals("API_VALIDATE_OTP") || apiName.equals("API_RESEND_OTP"))
                    errorStringResId = R.string.something_went_wrong_during_signup_please_try_again;
                else if(apiName.equals("API_SET_VUA")){
                    errorStringResId = R.string.something_went_wrong_while_setting_up_vua_for_you_please_try_again;
                }
                else
                    errorStringResId = R.string.something_went_wrong_kindly_retry_after_an_hour;
                break;
            case "ACCOUNT_NOT_FOUND":
                // Example: ("ACCOUNT_NOT_FOUND", "API_DELINK_ACCOUNT") gives the delinking-failed
                // message. Any other API gets the generic retry message.
                if (apiName.equals("API_GET_DISCOVERED_ACCOUNTS"))
                    errorStringResId = R.string.all_accounts_are_already_linked_from_this_institution;
                else if (apiName.equals("API_ACCOUNTS_OTP"))
                    errorStringResId = R.string.unable_to_link_one_or_more_accounts_please_try_again_later;
                else if (apiName.equals("API_DELINK_ACCOUNT"))
                    errorStringResId = R.string.account_delinking_failed_please_try_again_later;
                else
                    errorStringResId = R.string.something_went_wrong_kindly_retry_after_an_hour;
                break;
            case "INVALID_OTP":
                errorStringResId = R.string.your_entered_otp_is_invalid_please_try_again;
                break;
            case "OTP_EXPIRED":
                errorStringResId = R.string.your_entered_otp_was_expired_please_try_again;
                break;
            case "OTP_FAILED_TOO_MANY_ATTEMPT":
                errorStringResId = R.string.resend_otp_limit_exceeded_please_try_after_an_hour;
                break;
            case "ERR_USER_EXIST":
                errorStringResId = R.string.the_mobile_number_already_exists_please_use_a_different_mobile_number;
                break;
            // Both codes fall through to the same already-approved message. The same grouping is
            // used further down for CONSENT_CANT_UPDATE and CONSENT_PENDING_STATE.
            case "CONSENT_NOT_IN_PENDING_STATE":
            case "CONSENT_ALREADY_APPROVED":
                errorStringResId = R.string.consent_already_approved;
                break;
            case "CONSENT_REJECT_ALREADY_APPROVED":
                errorStringResId = R.string.cannot_reject_an_already_approved_consent_request;
                break;
            case "CONSENT_CANT_UPDATE":
            case "CONSENT_PENDING_STATE":
                errorStringResId = R.string.something_went_wrong_unable_to_update_consent_status;
                break;
            case "ACCOUNT_ALREADY_DELINK":
                errorStringResId = R.string.account_is_already_delinked;
                break;
            case "ACCOUNT_LINKED_ALREADY":
                errorStringResId = R.string.this_account_is_already_linked;
                break;
            case "INVALID_LINK_ACCOUNT_ACTION":
                errorStringResId = R.string.unable_to_link_one_or_more_accounts_please_try_again_later;
                break;
            case "UNAUTHENTICATED":
                errorStringResId = R.string.session_expired_please_login_to_continue;
                break;
            case "INVALID_VUA_FORMAT":
                errorStringResId = R.string.something_went_wrong_while_setting_up_vua_for_you_please_try_again;
                break;
            case "INVALID_LOGIN_CRED":
                errorStringResId = R.string.invalid_mobile_number_or_pin_please_try_again;
                break;
            case "TOO_MANY_REQUEST_CHANGE_PASSWORD":
                errorStringResId = R.string.too_many_attempts_made_to_change_pin_please_retry_after_24_hours;
                break;
            case "OLD_NEW_PASSWORD_SAME":
                errorStringResId = R.string.old_and_new_pin_cannot_not_be_the_same;
                break;
            case "OTP_VERIFIED_ALREADY":
                errorStringResId = R.string.otp_already_verified;
                break;
            default:
                errorStringResId = R.string.something_went_wrong_kindly_retry_after_an_hour;
        }
        return errorStringResId;
    }

    public static int getFiAccTypeStringResource(String headerText){
        int stringResId;

        // The checks run in order and ignore case, so "savings" maps to the savings resource.
        // Anything unmatched maps to the "other" resource. A null headerText throws
        // NullPointerException on this first call.
        if(headerText.equalsIgnoreCase(DEPOSIT))
            stringResId = R.string.deposit;
        else if(headerText.equalsIgnoreCase(TERM_DEPOSIT))
            stringResId = R.string.term_deposit;
        else if(headerText.equalsIgnoreCase(RECURRING_DEPOSIT))
            stringResId = R.string.recurring_deposit;
        else if(headerText.equalsIgnoreCase(SIP))
            stringResId = R.string.sip;
        else if(headerText.equalsIgnoreCase(CP))
            stringResId = R.string.cp;
        else if(headerText.equalsIgnoreCase(GOVT_SECURITIES))
            stringResId = R.string.govt_securities;
        else if(headerText.equalsIgnoreCase(EQUITIES))
            stringResId = R.string.equities;
        else if(headerText.equalsIgnoreCase(BONDS))
            stringResId = R.string.bonds;
        else if(headerText.equalsIgnoreCase(DEBENTURES))
            stringResId = R.string.debentures;
        else if(headerText.equalsIgnoreCase(MUTUAL_FUNDS))
            stringResId = R.string.mutual_funds;
        else if(headerText.equalsIgnoreCase(ETF))
            stringResId = R.string.etf;
        else if(headerText.equalsIgnoreCase(IDR))
            stringResId = R.string.idr;
        else if(headerText.equalsIgnoreCase(CIS))
            stringResId = R.string.cis;
        else if(headerText.equalsIgnoreCase(AIF))
            stringResId = R.string.aif;
        else if(headerText.equalsIgnoreCase(INSURANCE_POLICIES))
            stringResId = R.string.insurance_policies;
        else if(headerText.equalsIgnoreCase(NPS))
            stringResId = R.string.nps;
        else if(headerText.equalsIgnoreCase(INVIT))
            stringResId = R.string.invit;
        else if(headerText.equalsIgnoreCase(REIT))
            stringResId = R.string.reit;
        else if(headerText.equalsIgnoreCase(SAVINGS))
            stringResId = R.string.savings;
        else if(headerText.equalsIgnoreCase(CURRENT))
            stringResId = R.string.current;
        else if(headerText.equalsIgnoreCase(NRE))
            stringResId = R.string.nre;
        else if(headerText.equalsIgnoreCase(NRO))
            stringResId = R.string.nro;
        else
            stringResId = R.string.other;

        return stringResId;
    }

    /**
     * @param purposeType Type of purpose like SUMMARY, PROFILE, TRANSACTIONS.
     * @return a string resource with empty value if does not match with any purpose type.
     */
    public static int getPurposeStringResource(String purposeType) {
        // The switch is case-sensitive, so "profile" falls to the empty-string resource. A null
        // purposeType throws NullPointerException.
        switch(purposeType){
            case PROFILE:
                return R.string.profile;
            case SUMMARY:
                return R.string.summary;
            case TRANSACTIONS:
                return R.string.transactions;
            default:
                return R.string.empty_string;
        }
    }
}
