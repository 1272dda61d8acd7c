/*
 * Gathers the app's shared constants: date patterns, server endpoint URLs, stored-value keys,
 * status and action codes, activity and OTP event names, server error codes and API tags. The
 * endpoint URLs are built when the class initializes. They derive from BASE_URL, which reads the
 * system property prilalia.base.url once, so the property must be set before anything first
 * touches Constants; changing it later moves no URL. Fields that call System.getProperty are not
 * compile-time constants and are read at run time, while the fields set from plain string literals
 * are inlined into the classes that use them. The nested classes only group values by topic.
 */
package com.prilalia.app.utils;

/**
 * Every member is static and is read as Constants.NAME or through a nested group such as
 * Constants.Consent.Status.PENDING. The nested classes are inner classes but hold only constants,
 * so no instance of Constants is needed to read them.
 */
public class Constants {

    public static final String APP_NAME = "OneMoney";

    /**
     * These are pattern strings in SimpleDateFormat syntax. In DD_MMM_YYYY_HH_MM_A the quoted '|'
     * is printed literally, with two spaces on each side, and MMM yields an abbreviated month name
     * in the formatter's locale.
     */
    public static final String DD_MM_YYYY_HH_MM = "dd-MM-yyyy HH:mm";
    /**
     * The trailing 'Z' is quoted, so it matches a literal letter and carries no zone. A parser
     * must set its own zone to GMT, as DateUtils.dateFormat does, for the time to be read as UTC.
     */
    public static final String YYYY_MM_DD_T_HH_MM_SS_SSS_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DD_MMM_YYYY_HH_MM_A = "dd MMM yyyy  '|'  hh:mm a";
    public static final String DD_MMM_YYYY = "dd MMM yyyy";
    /**
     * The three letters 'aaa' give the same AM/PM marker as a single 'a'.
     */
    public static final String HH_MM_AAA = "hh:mm aaa";
    /**
     * DATA_REQUEST holds the same text as ActivityLogEventTypes.DATA_REQUEST and
     * OtpActionTypes.DATA_REQUEST, so a string comparison cannot tell these three apart.
     */
    public static final String FI_NOTIFICATION = "FI_NOTIFICATION";
    public static final String DATA_FETCH = "DATA_FETCH";
    public static final String DATA_REQUEST = "DATA_REQUEST";

    // API endpoints; the setting prilalia.base.url points them at another server
    public static final String BASE_URL = System.getProperty("prilalia.base.url", "https://api-sandbox.account-aggregator.example/");
    // The FIP data hosts of AllAccounts and TransactionDetails; settings prilalia.fip.url.8602 and .8603
    public static final String FIP_DATA_URL_8602 = System.getProperty("prilalia.fip.url.8602", "https://203.0.113.10:8602/");
    /**
     * Both FIP hosts are read independently of BASE_URL, so overriding the base address leaves
     * them unchanged. Each default ends in '/', so a path can be appended directly.
     */
    public static final String FIP_DATA_URL_8603 = System.getProperty("prilalia.fip.url.8603", "https://203.0.113.10:8603/");


    /**
     * The three prefixes are joined to BASE_URL with no separator, so BASE_URL must end in '/'. A
     * property value without it would run the base and "app/" together. With a base B that ends in
     * '/', API_LOGIN becomes B + "user/login".
     */
    public static final String AA_BASE_URL = BASE_URL + "app/";
    public static final String AA_BASE_URL_USER = BASE_URL + "user/";
    public static final String AA_BASE_URL_DATA = BASE_URL + "data/";



    /**
     * Sign-up, setvua, login, OTP, user info, profile, password and logout endpoints sit under the
     * user/ prefix. Consent, account, dashboard, FIP, FIU, activity-log and OTP send/validate
     * endpoints use app/, and the request OTP and request-list endpoints use data/.
     */
    public static final String API_SIGN_UP              = AA_BASE_URL_USER+"signup";
    public static final String API_SET_VUA              = AA_BASE_URL_USER+"setvua";
    public static final String API_LOGIN                = AA_BASE_URL_USER+"login";
    public static final String API_VALIDATE_OTP         = AA_BASE_URL_USER+"otp";
    public static final String API_RESEND_OTP           = AA_BASE_URL_USER + "registration/resend-otp";
    public static final String API_USERINFO             = AA_BASE_URL_USER+"info";
    public static final String API_APPROVE_CONSENT      = AA_BASE_URL + "consent/confirm";
    public static final String API_CHANGE_PIN           = AA_BASE_URL_USER + "change-password";
    /**
     * This URL already carries a query string, so any extra parameter must be joined with '&', not
     * '?'. API_DASHBOARD is the same path without the query.
     */
    public static final String API_GET_DISCOVERED_ACCOUNTS = AA_BASE_URL + "dashboard?calltype=discovery";
    public static final String API_FORGOT_PASSWORD      = AA_BASE_URL_USER + "forgot-password";
    public static final String API_FORGOT_PASSWORD_CONFIRM = AA_BASE_URL_USER + "forgot-password/confirm";
    public static final String API_GET_PROFILE          = AA_BASE_URL_USER+"user-profile";
    public static final String API_GET_BANKS            = AA_BASE_URL + "fip";
    public static final String API_DASHBOARD            = AA_BASE_URL + "dashboard";
    /**
     * This URL ends in '/', so callers append a path segment straight after it. CONSENT_DETAILS is
     * built the same way.
     */
    public static final String API_CONSENT_TIMELINE     = AA_BASE_URL + "consent/history/";
    public static final String API_CONSENT_UPDATE       = AA_BASE_URL + "consent/status/update";
    public static final String API_DELINK_ACCOUNT       = AA_BASE_URL + "accounts/delink";
    public static final String API_LINK_ACC             = AA_BASE_URL + "accounts/link";
    public static final String API_ACC_DISC             = AA_BASE_URL + "accounts/discover";
    public static final String API_ACC_DISC_OTP_VALIDATE = AA_BASE_URL + "accounts/discover/otp";
    public static final String API_ACTIVITY_LOG         = AA_BASE_URL + "activity-log";
    public static final String API_GET_FIUS             = AA_BASE_URL + "fiu";
    public static final String API_LOGOUT               = AA_BASE_URL_USER+"logout";
    public static final String API_ACCOUNTS_OTP         = AA_BASE_URL + "accounts/otp";
    public static final String API_SEND_OTP             = AA_BASE_URL + "otp/send";
    public static final String API_VALIDATE_IDENTIFIER_OTP = AA_BASE_URL + "otp/validate";
    public static final String CONSENT_DETAILS          = AA_BASE_URL + "consent/";
    /**
     * These data/ endpoints are separate from similarly named app/ ones. For example,
     * API_VALIDATE_REQUEST_OTP ends in otp/validate just like API_VALIDATE_IDENTIFIER_OTP, but
     * under a different prefix.
     */
    public static final String API_RESEND_REQUEST_OTP   =  AA_BASE_URL_DATA + "otp/request";
    public static final String API_VALIDATE_REQUEST_OTP = AA_BASE_URL_DATA + "otp/validate";
    public static final String API_GET_REQUESTS_LIST = AA_BASE_URL_DATA + "otp/requestlist";

    /**
     * This address is written out in full rather than derived from BASE_URL, so the base-URL
     * property does not change it.
     */
    public static final String TERMS_AND_CONDITIONS_URL = "https://www.account-aggregator.example/tandc.html";


    public static final String LOCALE = "CURRENT_LOCALE";
    public static final String IS_FIRSTTIME = "FIRST_TIME";
    public static final String IS_FIRSTTIME_LOGIN = "FIRST_TIME_LOGIN";



    //API based constants
    public static final String SUCCESS = "success";
    /**
     * SUCCESS and FAILURE are lower case, and String.equals is case-sensitive, so a reply of
     * "SUCCESS" would match neither.
     */
    public static final String FAILURE = "failure";


    //INTENT EXTRAS
    public class IntentExtras {
        public static final String CONSENT_ACTION_TYPE = "consent_action_type";
        public static final String TAG = "TAG";
        public static final String USER_DATA = "USER_DATA";
    }

    public class SupportedLanguages{
        /**
         * These are two-letter ISO 639-1 language codes, the form java.util.Locale accepts.
         */
        public static final String ENGLISH = "en";
        public static final String HINDI = "hi";
    }

    //CONSENT
    public class Consent {
        /**
         * ACCEPT and REJECT are upper case, whereas Status.APPROVE, Status.REJECT and every
         * Actions value are lower case. Consent.REJECT and Status.REJECT therefore differ only in
         * case and are not equal.
         */
        public static final String ACCEPT = "ACCEPT";
        public static final String REJECT = "REJECT";
        public static final String PERIODIC = "PERIODIC";

        public class Types {
            public static final String BALANCE = "BALANCE";
            public static final String PROFILE = "PROFILE";
            public static final String TRANSACTIONS = "TRANSACTIONS";
        }

        public class Status {
            /**
             * RESUMED holds "ACTIVE", not "RESUMED", so code that tests for a resumed consent is
             * really comparing against the text "ACTIVE". APPROVE and REJECT here are lower case,
             * while the other four values are upper case.
             */
            public static final String PENDING = "PENDING";
            public static final String PAUSED = "PAUSED";
            public static final String RESUMED = "ACTIVE";
            public static final String REVOKED = "REVOKED";
            public static final String APPROVE = "approve";
            public static final String REJECT = "reject";


        }

        public class Actions {
            /**
             * All ten action names are lower case. APPROVE and REJECT have the same text as
             * Status.APPROVE and Status.REJECT, so they compare equal across the two groups.
             */
            public static final String PAUSE = "pause";
            public static final String RESUME = "resume";
            public static final String DETAILS = "details";
            public static final String TIMELINE = "timeline";
            public static final String ACTIVE_REVOKE = "active_revoke";
            public static final String INACTIVE_REVOKE = "inactive_revoke";
            public static final String DATA_REQUEST_APPROVE = "data_request_approve";
            public static final String DATA_REQUEST_REJECT = "data_request_reject";
            public static final String APPROVE = "approve";
            public static final String REJECT = "reject";
        }
    }

    public class Identifiers{
        /**
         * MOBILE, ACCNO and DOB are upper-case codes, while MOBILE_NUMBER and ACCOUNT_NUMBER hold
         * readable labels with spaces. YYYY_MM_DDDD is a plain text value; it is not one of the
         * date patterns declared at the top.
         */
        public static final String MOBILE = "MOBILE";
        public static final String ACCNO = "ACCNO";
        public static final String DOB = "DOB";
        public static final String MOBILE_NUMBER = "Mobile number";
        public static final String ACCOUNT_NUMBER = "Account number";
        public static final String YYYY_MM_DDDD = "YYYY-MM-DDDD";
    }



    //BANK
    public class Bank{

        public class Status{
            /**
             * The first seven values are lower case and the last four upper case, so comparisons
             * must match each one's exact case. For example, "invalid_otp" here is not equal to
             * ApiErrorCodes.INVALID_OTP. VERIFY_IDENTIFIER does share its text with
             * OtpActionTypes.VERIFY_IDENTIFIER.
             */
            public static final String DISCOVERY_AUTHENTICATION = "discovery_authentication";
            public static final String DISCOVERY_AUTHENTICATION_PENDING = "discovery_authentication_pending";
            public static final String VERIFYING_IDENTIFIER = "verifying_identifier";
            public static final String VERIFIED_IDENTIFIER = "verified_identifier";
            public static final String VERIFYING_STRONG_IDENTIFIER = "verifying_strong_identifier";
            public static final String FETCHING_ACCOUNTS = "fetching_accounts";
            public static final String INVALID_OTP = "invalid_otp";
            public static final String ALL_ACCOUNTS_LINKED = "ALL_ACCOUNTS_LINKED";
            public static final String INVALID_IDENTIFIER = "INVALID_IDENTIFIER";
            public static final String VERIFY_IDENTIFIER = "VERIFY_IDENTIFIER";
            public static final String IDENTIFIER_NOT_VERIFIED = "IDENTIFIER_NOT_VERIFIED";
        }
    }

    public class ActivityLogEventTypes{
        /**
         * Each value equals its field name. OtpActionTypes repeats most of these texts: it lacks
         * CHANGE_LOGIN_PIN and RESET_LOGIN_PIN and adds VERIFY_IDENTIFIER. Names that appear in
         * both groups hold equal strings, so a value from one group matches the other.
         */
        public static final String LINK_ACCOUNT = "LINK_ACCOUNT";
        public static final String DISCOVER_ACCOUNT = "DISCOVER_ACCOUNT";
        public static final String DELINK_ACCOUNT = "DELINK_ACCOUNT";
        public static final String CONSENT_RESUMED = "CONSENT_RESUMED";
        public static final String CONSENT_APPROVED = "CONSENT_APPROVED";
        public static final String CONSENT_REVOKED = "CONSENT_REVOKED";
        public static final String CONSENT_PAUSED = "CONSENT_PAUSED";
        public static final String CONSENT_REJECT = "CONSENT_REJECT";
        public static final String CONSENT_EXPIRED = "CONSENT_EXPIRED";
        public static final String CONSENT_CONFIRMED = "CONSENT_CONFIRMED";
        public static final String CHANGE_LOGIN_PIN = "CHANGE_LOGIN_PIN";
        public static final String CHANGE_MOBILE_NUMBER = "CHANGE_MOBILE_NUMBER";
        public static final String CHANGE_NAME = "CHANGE_NAME";
        public static final String RESET_LOGIN_PIN = "RESET_LOGIN_PIN";
        public static final String CONSENT_REQUEST = "CONSENT_REQUEST";
        public static final String DATA_REQUEST = "DATA_REQUEST";
        public static final String DATA_REQUEST_APPROVAL = "DATA_REQUEST_APPROVAL";
    }

    public class OtpActionTypes {
        public static final String LINK_ACCOUNT = "LINK_ACCOUNT";
        public static final String DISCOVER_ACCOUNT = "DISCOVER_ACCOUNT";
        public static final String DELINK_ACCOUNT = "DELINK_ACCOUNT";
        public static final String CONSENT_RESUMED = "CONSENT_RESUMED";
        public static final String CONSENT_APPROVED = "CONSENT_APPROVED";
        public static final String CONSENT_REVOKED = "CONSENT_REVOKED";
        public static final String CONSENT_PAUSED = "CONSENT_PAUSED";
        public static final String CONSENT_REJECT = "CONSENT_REJECT";
        public static final String CONSENT_EXPIRED = "CONSENT_EXPIRED";
        public static final String CONSENT_CONFIRMED = "CONSENT_CONFIRMED";
        public static final String VERIFY_IDENTIFIER = "VERIFY_IDENTIFIER";
        public static final String CHANGE_MOBILE_NUMBER = "CHANGE_MOBILE_NUMBER";
        public static final String CHANGE_NAME = "CHANGE_NAME";
        public static final String CONSENT_REQUEST = "CONSENT_REQUEST";
        public static final String DATA_REQUEST = "DATA_REQUEST";
        public static final String DATA_REQUEST_APPROVAL = "DATA_REQUEST_APPROVAL";

    }

    public class OneMoneyData{
        /**
         * Both fields hold the same text starting with '@'. The full terms address is
         * TERMS_AND_CONDITIONS_URL, not TERMS_AND_CONDITION_LINK.
         */
        public static final String VUA_DOMAIN_NAME = "@onemoney";
        public static final String TERMS_AND_CONDITION_LINK = "@onemoney";
    }

    public class Registration{
        public static final String TAG_OTP = "TAG_OTP";
        public static final String TAG_SIGNUP = "TAG_SIGNUP";
        public static final String TAG_CONSENT = "TAG_CONSENT";}

    public class IntentRequestCodes{
        /**
         * The three codes are distinct ints, so a handler that compares the returned code can tell
         * the three flows apart. A new code must not reuse 1, 2 or 77.
         */
        public static final int ACCOUNT_LINKING = 1;
        public static final int CONSENT_REQUEST_CONFIRM = 2;
        public static final int REFRESH_APP = 77;
    }

    public class ApiErrorCodes{
        /**
         * Each value is spelled exactly as its field name, in upper case. Matching therefore
         * depends on the incoming code having the same case and underscores.
         */
        public static final String INVALID_LOGIN_CRED = "INVALID_LOGIN_CRED";
        public static final String OTP_EXPIRED = "OTP_EXPIRED";
        public static final String OTP_FAILED_TOO_MANY_ATTEMPT = "OTP_FAILED_TOO_MANY_ATTEMPT";
        public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
        public static final String INVALID_OTP = "INVALID_OTP";
        public static final String INVALID_LINK_ACCOUNT_ACTION = "INVALID_LINK_ACCOUNT_ACTION";
        public static final String ACCOUNT_NOT_FOUND = "ACCOUNT_NOT_FOUND";
        public static final String ACCOUNT_ALREADY_DELINK = "ACCOUNT_ALREADY_DELINK";
        public static final String CONSENT_CANT_UPDATE = "CONSENT_CANT_UPDATE";
        public static final String CONSENT_ALREADY_APPROVED = "CONSENT_ALREADY_APPROVED";
        public static final String ACCOUNT_LINKED_ALREADY = "ACCOUNT_LINKED_ALREADY";
        public static final String OTP_VERIFIED_ALREADY = "OTP_VERIFIED_ALREADY";
        public static final String CONSENT_PENDING_STATE = "CONSENT_PENDING_STATE";
        public static final String CONSENT_NOT_IN_PENDING_STATE = "CONSENT_NOT_IN_PENDING_STATE";
        public static final String TOO_MANY_REQUEST_CHANGE_PASSWORD ="TOO_MANY_REQUEST_CHANGE_PASSWORD" ;
        public static final String CONSENT_REJECT_ALREADY_APPROVED ="CONSENT_REJECT_ALREADY_APPROVED" ;
        public static final String OLD_NEW_PASSWORD_SAME = "OLD_NEW_PASSWORD_SAME";
        public static final String INVALID_VUA_FORMAT = "INVALID_VUA_FORMAT";
        public static final String ERR_USER_EXIST = "ERR_USER_EXIST";
        public static final String UNAUTHENTICATED = "UNAUTHENTICATED";


    }

    public class ApiResponse{
        /**
         * ERR_MESSAGE and ERR_MSG are two different key spellings, and ERROR is written "Error". A
         * lookup under one spelling does not find a value stored under another.
         */
        public static final String ERROR = "Error";
        public static final String ERR_MESSAGE = "errMessage";
        public static final String ERR_MSG = "errMsg";
        public static final String MESSAGE = "message";

    }


    /**
     * Some field names and values differ, such as USER_MOBILE holding "user_phone" and USER_SUB
     * holding "user_subid". Code must use the constant, not a spelling guessed from the field
     * name.
     */
    public static final String USER_ID = "user_id";
    public static final String SESSION_ID = "session_id";
    public static final String FROM_MONEYONE = "FROM_MONEYONE";

    public static final String USER_MOBILE = "user_phone";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PASSWORD = "user_password";
    public static final String PASSWORD = "password";

    public static final String USER_FIRSTNAME = "user_firstname";
    public static final String USER_SUB = "user_subid";
    public static final String DIRECT_AUTHENTICATION = "DIRECT";

    //API CALLS


    public class ApiName{

        /**
         * Each of the thirty URL constants declared near the top has an ApiName field of the same
         * name, whose value is that name as text. Keeping that pairing lets a single tag identify
         * which endpoint a call used.
         */
        public static final  String API_SIGN_UP = "API_SIGN_UP";
        public static final  String API_SET_VUA = "API_SET_VUA";
        public static final  String API_LOGIN = "API_LOGIN";
        public static final  String API_VALIDATE_OTP = "API_VALIDATE_OTP";
        public static final  String API_RESEND_OTP = "API_RESEND_OTP";
        public static final  String API_USERINFO = "API_USERINFO";

        public static final String API_APPROVE_CONSENT = "API_APPROVE_CONSENT";
        public static final String API_CHANGE_PIN = "API_CHANGE_PIN";
        public static final String API_FORGOT_PASSWORD = "API_FORGOT_PASSWORD";
        public static final String API_FORGOT_PASSWORD_CONFIRM = "API_FORGOT_PASSWORD_CONFIRM";
        public static final String API_GET_PROFILE = "API_GET_PROFILE";
        public static final String API_GET_BANKS = "API_GET_BANKS";
        public static final String API_DASHBOARD = "API_DASHBOARD";
        public static final String API_CONSENT_TIMELINE = "API_CONSENT_TIMELINE";
        public static final String API_CONSENT_UPDATE = "API_CONSENT_UPDATE";
        public static final String API_DELINK_ACCOUNT = "API_DELINK_ACCOUNT";
        public static final String API_LINK_ACC = "API_LINK_ACC";
        public static final String API_ACC_DISC = "API_ACC_DISC";
        public static final String API_ACC_DISC_OTP_VALIDATE = "API_ACC_DISC_OTP_VALIDATE";
        public static final String API_ACTIVITY_LOG = "API_ACTIVITY_LOG";
        public static final String API_GET_FIUS = "API_GET_FIUS";
        public static final String API_LOGOUT = "API_LOGOUT";
        public static final String API_ACCOUNTS_OTP = "API_ACCOUNTS_OTP";
        public static final String API_SEND_OTP = "API_SEND_OTP";
        public static final String API_VALIDATE_IDENTIFIER_OTP = "API_VALIDATE_IDENTIFIER_OTP";
        public static final String CONSENT_DETAILS = "CONSENT_DETAILS";
        public static final String API_GET_DISCOVERED_ACCOUNTS = "API_GET_DISCOVERED_ACCOUNTS";
        public static final String API_RESEND_REQUEST_OTP = "API_RESEND_REQUEST_OTP";
        public static final String API_VALIDATE_REQUEST_OTP = "API_VALIDATE_REQUEST_OTP";
        public static final String API_GET_REQUESTS_LIST = "API_GET_REQUESTS_LIST";



    }
}
