/*
 * Shows one pending data-sharing consent next to the user's linked bank accounts, and lets the
 * user approve it for chosen accounts or decline it, with each action confirmed by an OTP.
 * onCreate reads the intent extras and fetches a dashboard payload. setBankAccounts then picks the
 * pending consent or consents and the deduplicated accounts, and the screen fields and account
 * list are filled from them. Approving or declining first requests an OTP; a successful SEND_OTP
 * reply opens a PIN popup, and completing the PIN calls verifyConsentPin, which posts a body built
 * from the current screen state. Every network reply comes back through one VolleyResult callback
 * that branches on request-type strings, so each string used in a post must match the one tested
 * in the callback.
 */
package com.prilalia.app.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.NewConsentDetailsAdapter;
import com.prilalia.app.component.NoDataLayout;
import com.prilalia.app.component.Popup;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.PendingConsent;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.InternetStatus;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and date row registered in
 * registrationClickListeners, and as the Popup listener, so the OTP popup can call back once its
 * view exists and again when it is dismissed.
 */
public class NewRequestActivity extends SuperActivity implements View.OnClickListener,
        Popup.OnFragmentInteractionListener {

    /**
     * Collects bank accounts across dashboard responses. It is never cleared, so entries last for
     * the life of the activity, and setBankAccounts skips any account whose reference number is
     * already here.
     */
    final ArrayList<AllAccountsModel> list = new ArrayList<AllAccountsModel>();
    /**
     * activeButtonText holds the selected frequency unit: either the text of a tapped frequency
     * button or the raw unit string from the server. otp holds the last completed PIN, and
     * actionType holds the last confirm action so that resend can repeat it.
     */
    String fromMoneyOne = "", sessionId, fromDate, toDate, consentFromDate, consentToDate, activeButtonText, otp, actionType;
    Context context;
    VolleyResult mResultCallback;
    VolleyService mVolleyService;
    RecyclerView consentRecycler;
    /**
     * Rebuilt on every dashboard response. Index 0 is the consent shown on screen and the one
     * referenced by the approve and decline bodies; an empty list leads to the no-data view.
     */
    ArrayList<PendingConsent> pendingConsents = new ArrayList<>();
    NewConsentDetailsAdapter newConsentDetailsAdapter;
    Button buttonDecline, infinityAccessButton, yearlyAccessButton, monthlyAccessButton, dailyAccessButton;
    TextView tv_add_new, purposeTextView, tvFromDate, tvToDate, tvConsentFromDate, tvConsentToDate,
            frequencyCount, frequencyDescription;
    RelativeLayout rlFromdate, rlTodate, rlConsentFromdate, rlConsentTodate;
    ProgressDialog progressDialog;
    SharedPrefs sharedPrefs;
    /**
     * innerRequest being non-empty switches both the consent selection in setBankAccounts and the
     * success handling to the inner flow. consentId is the eventID that flow must match.
     */
    String isDirectConsent = "", activeApprovedConsentId = "", innerRequest = "", consentId = "";
    CheckBox chProfile, chBalance, chTransactions;
    LinearLayout frequencyCountSection, newConsentDetailsLayout;
    Popup dialog;
    RadioGroup frequencyRadioGroup, dataAccessTypeRadioGroup;
    /**
     * Chooses between the approve and decline posts in verifyConsentPin, and between the approve
     * and reject header in the OTP popup; it is set just before the OTP is requested.
     */
    boolean isApproveClicked = false;
    Button bt_frequency_apply;
    /**
     * Index order matters: setFrequencyUnit tests index 1 for yearly, 0 for monthly and 2 for
     * daily, and treats anything else as infinity.
     */
    String[] frequencyUnits = {"Month", "Year", "Day", "Inf"};
    ImageView fiuLogo;
    TextView fiuName;
    /**
     * Starts at 1. setUiDataFeilds replaces it with the server value, raising 0 to 1, and
     * frequencyCount never lets it go below 0.
     */
    int frequencyCountValue = 1;
    NoDataLayout noDataLayout;
    /**
     * Guards against opening a second OTP popup when another SEND_OTP reply arrives. It is set in
     * showOtpPopup and cleared on dismiss or on PIN completion.
     */
    Boolean isPopupOpen = false;

    /**
     * The steps run in order: recyclerAdapter sets only the layout manager, and
     * initializeVolleyService must come before getData because getData posts through
     * mVolleyService. When offline, an alert is shown and the screen keeps its empty state, with
     * no retry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request);
        context = this;
        setToolBar(R.string.new_consent_details);
        // The extras must be read before registerSharedPreference, which stores isDirectConsent.
        // Swapping these two calls would always store an empty direct-consent flag.
        createBundle();
        registerSharedPreference();
        initComponentsView();
        registrationClickListeners();
        recyclerAdapter();
        initializeVolleyService();
        if (InternetStatus.isInternetOn(this)) {
            getData();
        } else
            InternetStatus.offlineAlert(this);
    }

    /**
     * The session token is read once here and reused for every request in this screen. The
     * progress dialog is also created here, so every loader call depends on this having run.
     */
    private void registerSharedPreference() {
        sharedPrefs = new SharedPrefs(this);
        sessionId = sharedPrefs.getSessionToken();
        sharedPrefs.insertIsDirectConsent(isDirectConsent);
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Each extra replaces its empty-string default only when present. CONSENT_ID is read only
     * alongside INNER_REQUEST, and a missing CONSENT_ID leaves consentId null, which matches no
     * eventID in setBankAccounts.
     */
    private void createBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("FROM_MONEYONE") != null) {
                fromMoneyOne = bundle.getString("FROM_MONEYONE");
            }
            if (bundle.getString("DIRECT_CONSENT") != null) {
                isDirectConsent = bundle.getString("DIRECT_CONSENT");
            }
            if (bundle.getString("INNER_REQUEST") != null) {
                innerRequest = bundle.getString("INNER_REQUEST");
                consentId = bundle.getString("CONSENT_ID");
            }
        }
    }

    /**
     * The section headers are repeated copies of one layout, each with its own header_text and
     * section_description. Every lookup therefore goes through the container id first to reach the
     * right copy.
     */
    private void initComponentsView() {

        bt_frequency_apply = findViewById(R.id.bt_frequency_apply);
        tv_add_new = findViewById(R.id.tv_add_new);
        frequencyDescription = findViewById(R.id.frequency_description);
        consentRecycler = findViewById(R.id.consentRecycler);
        buttonDecline = findViewById(R.id.buttonDecline);
        purposeTextView = findViewById(R.id.tv_id_purpose_text);
        tvFromDate = findViewById(R.id.tv_from_date);
        tvToDate = findViewById(R.id.tv_to_date);
        rlFromdate = findViewById(R.id.rl_from_date);
        rlTodate = findViewById(R.id.rl_to_date);
        tvConsentFromDate = findViewById(R.id.tv_consent_from_date);
        tvConsentToDate = findViewById(R.id.tv_consent_to_date);
        rlConsentFromdate = findViewById(R.id.rl_consent_from_date);
        rlConsentTodate = findViewById(R.id.rl_consent_to_date);
        frequencyCount = findViewById(R.id.frequency_count);
        dataAccessTypeRadioGroup = findViewById(R.id.data_access_type_radio_group);
        chProfile = findViewById(R.id.ch_profile);
        chBalance = findViewById(R.id.ch_balance);
        chTransactions = findViewById(R.id.ch_transaction);
        frequencyCountSection = findViewById(R.id.frequency_count_section);
        yearlyAccessButton = findViewById(R.id.yearly_access_button);
        monthlyAccessButton = findViewById(R.id.monthly_access_button);
        dailyAccessButton = findViewById(R.id.daily_access_button);
        infinityAccessButton = findViewById(R.id.infinity_access_button);
        fiuLogo = findViewById(R.id.fiu_logo);
        fiuName = findViewById(R.id.fiu_name);
        newConsentDetailsLayout = findViewById(R.id.new_consent_details_layout);
        noDataLayout = findViewById(R.id.new_consent_details_no_data_layout);

        ((TextView) findViewById(R.id.header_data_access_for).findViewById(R.id.header_text)).setText(R.string.data_request_for);
        findViewById(R.id.header_data_access_for).findViewById(R.id.section_description).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_data_access_for).findViewById(R.id.section_description)).setText(R.string.data_request_description);
        ((TextView) findViewById(R.id.data_access_type_header).findViewById(R.id.header_text)).setText(R.string.data_access_type);

        ((TextView) findViewById(R.id.header_duration).findViewById(R.id.header_text)).setText(R.string.data_access_duration);
        findViewById(R.id.header_duration).findViewById(R.id.section_description).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_duration).findViewById(R.id.section_description)).setText(R.string.data_duration_description);
        ((TextView) findViewById(R.id.header_frequency).findViewById(R.id.header_text)).setText(R.string.data_access_periodicity);
        findViewById(R.id.header_frequency).findViewById(R.id.section_description).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_frequency).findViewById(R.id.section_description)).setText(R.string.data_access_description);
        ((TextView) findViewById(R.id.header_data_range).findViewById(R.id.header_text)).setText(R.string.data_range);
        findViewById(R.id.header_data_range).findViewById(R.id.section_description).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_data_range).findViewById(R.id.section_description)).setText(R.string.data_range_description);
        ((TextView) findViewById(R.id.header_linked_accounts).findViewById(R.id.header_text)).setText(R.string.financial_institutions);
        findViewById(R.id.header_linked_accounts).findViewById(R.id.section_description).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_linked_accounts).findViewById(R.id.section_description)).setText(R.string.financial_institutions_description);
    }

    /**
     * Every view listed here reaches the switch in onClick; a view added to that switch must also
     * be registered here, or its case never runs.
     */
    private void registrationClickListeners() {
        bt_frequency_apply.setOnClickListener(this);
        tv_add_new.setOnClickListener(this);
        buttonDecline.setOnClickListener(this);
        rlFromdate.setOnClickListener(this);
        rlTodate.setOnClickListener(this);
        rlConsentFromdate.setOnClickListener(this);
        rlConsentTodate.setOnClickListener(this);
        yearlyAccessButton.setOnClickListener(this);
        monthlyAccessButton.setOnClickListener(this);
        dailyAccessButton.setOnClickListener(this);
        infinityAccessButton.setOnClickListener(this);
    }

    /**
     * Only the layout manager is set here. The adapter is attached later in
     * seperateAccountsByType, once accounts have arrived.
     */
    private void recyclerAdapter() {
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        consentRecycler.setLayoutManager(recyclerViewLayoutManager);
    }

    /**
     * The loader is made non-cancelable, so it stays up until the callback dismisses it in
     * notifySuccess or notifyError.
     */
    private void getData() {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        progressDialog.setCancelable(false);
        mVolleyService.getDataVolleyWithSession("GETCALL_ACCOUNTS", Constants.API_DASHBOARD, sessionId, 0);
    }

    /**
     * The callback is built first because VolleyService receives mResultCallback in its
     * constructor. In the reverse order, the service would receive null.
     */
    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                // Dismissed first for every request type, including SEND_OTP, so each branch below
                // starts with the loader already gone.
                progressDialog.dismiss();

                if (requestType.equals("GETCALL_ACCOUNTS")) {
                    setBankAccounts(response);
                }
                // An approve reply passes three checks in order: an explicit false status with a
                // message, then error keys, and only then success handling.
                if (requestType.equals("POSTCALL_APPROVE_CONSENT")) {
                    if (response.has("message")) {
                        try {
                            // getBoolean throws when status is missing or not a boolean. The
                            // exception is only logged, and the reply falls through to the
                            // error-key check.
                            Boolean status = response.getBoolean("status");
                            if (!status) {
                                String statusResponse = response.getString("message");
                                successFailureToaster = new SuccessFailureToaster(context, "failure");
                                successFailureToaster.showDialog(statusResponse);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An Error object or errMessage key counts as failure even without a false
                    // status. The screen stays open so the user can retry.
                    if (response.has("errMessage") || response.has("Error")) {
                        handleConsentConfirmErrorMessage(response);
                        return;
                    }
                    // Direct flow: the approved event id and session are stored first, then the
                    // stored direct-consent flag decides between returning a result and going back
                    // to login.
                    if (innerRequest.isEmpty()) {
                        sharedPrefs.insertAccountNumbers(pendingConsents.get(0).getEventId(), sessionId, "", "");
                        // Matches the value createBundle read from DIRECT_CONSENT and
                        // registerSharedPreference stored. The flag is cleared at once so that a
                        // later approval does not take this branch again.
                        if (sharedPrefs.getIsDirectConsent().equals("DIRECT_CONSENT")) {
                            sharedPrefs.insertIsDirectConsent("");
                            Intent intent = new Intent();
                            // Both extras are read back from SharedPrefs right after
                            // insertAccountNumbers stored the event id and session id.
                            intent.putExtra("CONSENT_ID", sharedPrefs.getAccountOne());
                            intent.putExtra("SESSION_ID", sharedPrefs.getAccountTwo());
                            intent.putExtra("consent_action_type", "ACCEPT");
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // Non-direct flow: the new-user flag is cleared, and login is brought
                            // to the top with CLEAR_TOP and SINGLE_TOP so that the activities
                            // above it are removed, before this screen finishes.
                            sharedPrefs.insertIsNewUserFromMoneyOne("");
                            Intent loginIntent = new Intent(NewRequestActivity.this, LoginActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(loginIntent);
                            finish();
                        }
                    } else {
                        // Inner flow: the caller gets RESULT_OK with ACCEPT, and onBackPressed
                        // closes this screen, which delivers the result.
                        Intent intent = new Intent();
                        intent.putExtra("consent_action_type", "ACCEPT");
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    }
                }

                // Handled like approve with the same checks, except that success stores nothing:
                // the direct flow goes to login, and the inner flow returns REJECT to the caller.
                if (requestType.equals("POSTCALL_DECLINE_CONSENT")) {
                    if (response.has("message")) {
                        try {
                            Boolean status = response.getBoolean("status");
                            if (!status) {
                                String statusResponse = response.getString("message");
                                successFailureToaster = new SuccessFailureToaster(context, "failure");
                                successFailureToaster.showDialog(statusResponse);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (response.has("errMessage") || response.has("Error")) {
                        handleConsentConfirmErrorMessage(response);
                        return;
                    }
                    if (innerRequest.isEmpty()) {
                        sharedPrefs.insertIsNewUserFromMoneyOne("");
                        Intent loginIntent = new Intent(NewRequestActivity.this, LoginActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(loginIntent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("consent_action_type", "REJECT");
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    }
                }
                // The popup opens only when status is true and no popup is already open. A missing
                // or non-boolean status leaves status null and opens nothing, and a resend from an
                // open popup does not stack a second one.
                if (requestType.equals("SEND_OTP")) {
                    Boolean status = null;
                    if (response.has("status")) {
                        try {
                            status = response.getBoolean("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status != null && status && !isPopupOpen)
                            showOtpPopup();
                    }
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {

                // Shown for every failed request, whatever its type or cause, before the
                // type-specific handling below.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.rl_consent_frequency), "No Internet Connection!", 5000);
                snackbar.show();
                progressDialog.dismiss();
                // A failed dashboard load shows the no-data view with the unable-to-load message
                // instead of the empty consent layout.
                if (requestType.equals("GETCALL_ACCOUNTS")) {
                    setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.unable_to_load_data);
                }
                // A failed approve stays on the screen, so the user can try again. It stores
                // activeApprovedConsentId, the first pending eventID, as NewConsentDetailsActivity
                // does.
                if (requestType.equalsIgnoreCase("POSTCALL_APPROVE_CONSENT")) {
                    sharedPrefs.insertAccountNumbers(activeApprovedConsentId, sessionId, "", "");
                }
            }
        };
    }

    /**
     * An Error object takes priority over errMessage, and its text is read from errMsg. If the
     * needed key is missing, the JSONException path dismisses the OTP popup when one exists, so
     * the user is not left on a dead PIN entry.
     */
    private void handleConsentConfirmErrorMessage(JSONObject response) {
        try {
            if (response.has("Error")) {
                JSONObject errorList = response.getJSONObject("Error");
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(errorList.getString("errMsg"));
            } else {
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(response.getString("errMessage"));
            }
        } catch (JSONException e) {
            if (dialog != null)
                dialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Any missing key throws JSONException, which is only logged and aborts everything after it.
     * For example, a pending entry without fetch_type skips both the screen fields and the bank
     * accounts.
     */
    private void setBankAccounts(JSONObject response) {
        try {
            JSONObject jsonObject = response.getJSONObject("consents");
            JSONArray pendingJsonArray = jsonObject.getJSONArray("pending");
            // Set from the first pending entry in both flows, even when the inner flow later
            // matches a different consent. notifyError stores it after a failed approve.
            if (pendingJsonArray.length() > 0) {
                JSONObject pendingConsentObject = pendingJsonArray.getJSONObject(0);
                activeApprovedConsentId = pendingConsentObject.getString("eventID");
            }
            // Cleared before rebuilding, so a repeated dashboard load replaces the consent rather
            // than adding to it.
            pendingConsents.clear();
            // The direct flow keeps only the first pending consent. The inner flow keeps every
            // entry whose eventID matches consentId.
            if (innerRequest.isEmpty()) {
                if (pendingJsonArray.length() > 0) {
                    JSONObject pendingConsentObject = pendingJsonArray.getJSONObject(0);
                    PendingConsent pendingConsent = new PendingConsent();
                    pendingConsent.setEventId(pendingConsentObject.getString("eventID"));
                    pendingConsent.setTimeStamp(pendingConsentObject.getString("timeStamp"));
                    pendingConsent.setEventType(pendingConsentObject.getString("eventType"));
                    pendingConsent.setTransactionID(pendingConsentObject.getString("transactionID"));
                    pendingConsent.setRefParentEventId(pendingConsentObject.getString("refParentEventId"));
                    pendingConsent.setRefLoginSessionId(pendingConsentObject.getString("refLoginSessionId"));
                    pendingConsent.setRefUserId(pendingConsentObject.getString("refUserId"));
                    pendingConsent.setStatus(pendingConsentObject.getString("status"));
                    pendingConsent.setPurposeId(pendingConsentObject.getString("purposeId"));
                    pendingConsent.setPurposeText(pendingConsentObject.getString("purposeText"));
                    pendingConsent.setPurpose(pendingConsentObject.getString("purpose"));
                    // The four date fields pass through convertDate before storage, so the text
                    // views, and the approve body that later reads those views, hold the converted
                    // form.
                    pendingConsent.setStartTime(Onemoney.convertDate(pendingConsentObject.getString("startTime")));
                    pendingConsent.setExpireTime(Onemoney.convertDate(pendingConsentObject.getString("expireTime")));
                    pendingConsent.setDatarangeFrom(Onemoney.convertDate(pendingConsentObject.getString("datarangeFrom")));
                    pendingConsent.setDatarangeTo(Onemoney.convertDate(pendingConsentObject.getString("datarangeTo")));
                    pendingConsent.setFrequencyUnit(pendingConsentObject.getString("frequencyUnit"));
                    pendingConsent.setFrequencyValue(pendingConsentObject.getString("frequencyValue"));
                    pendingConsent.setConsentTypes(pendingConsentObject.getString("consentTypes"));
                    pendingConsent.setFiuName(pendingConsentObject.getString("fiu_name"));
                    pendingConsent.setFiuID(pendingConsentObject.getString("fiuID"));
                    pendingConsent.setDataLifeValue(pendingConsentObject.getString("data_life_value"));
                    pendingConsent.setDataLifeUnit(pendingConsentObject.getString("data_life_unit"));
                    pendingConsent.setFetchType(pendingConsentObject.getString("fetch_type"));
                    // The purpose label uses the purposeText of the chosen entry, formatted into
                    // the purpose_text_label template.
                    purposeTextView.setText(String.format(getString(R.string.purpose_text_label), pendingConsentObject.getString("purposeText")));
                    pendingConsents.add(pendingConsent);
                }
            } else {
                // Every pending entry whose eventID equals consentId is added. If several match,
                // the purpose label ends with the last one, while the screen fields use index 0.
                for (int i = 0; i < pendingJsonArray.length(); i++) {
                    JSONObject pendingConsentObject = pendingJsonArray.getJSONObject(i);
                    if (pendingConsentObject.getString("eventID").equals(consentId)) {
                        PendingConsent pendingConsent = new PendingConsent();
                        pendingConsent.setEventId(pendingConsentObject.getString("eventID"));
                        pendingConsent.setTimeStamp(pendingConsentObject.getString("timeStamp"));
                        pendingConsent.setEventType(pendingConsentObject.getString("eventType"));
                        pendingConsent.setTransactionID(pendingConsentObject.getString("transactionID"));
                        pendingConsent.setRefParentEventId(pendingConsentObject.getString("refParentEventId"));
                        pendingConsent.setRefLoginSessionId(pendingConsentObject.getString("refLoginSessionId"));
                        pendingConsent.setRefUserId(pendingConsentObject.getString("refUserId"));
                        pendingConsent.setStatus(pendingConsentObject.getString("status"));
                        pendingConsent.setPurposeId(pendingConsentObject.getString("purposeId"));
                        pendingConsent.setPurposeText(pendingConsentObject.getString("purposeText"));
                        pendingConsent.setPurpose(pendingConsentObject.getString("purpose"));
                        pendingConsent.setStartTime(Onemoney.convertDate(pendingConsentObject.getString("startTime")));
                        pendingConsent.setExpireTime(Onemoney.convertDate(pendingConsentObject.getString("expireTime")));
                        pendingConsent.setDatarangeFrom(Onemoney.convertDate(pendingConsentObject.getString("datarangeFrom")));
                        pendingConsent.setDatarangeTo(Onemoney.convertDate(pendingConsentObject.getString("datarangeTo")));
                        pendingConsent.setFrequencyUnit(pendingConsentObject.getString("frequencyUnit"));
                        pendingConsent.setFrequencyValue(pendingConsentObject.getString("frequencyValue"));
                        pendingConsent.setConsentTypes(pendingConsentObject.getString("consentTypes"));
                        pendingConsent.setFiuName(pendingConsentObject.getString("fiu_name"));
                        pendingConsent.setFiuID(pendingConsentObject.getString("fiuID"));
                        pendingConsent.setDataLifeValue(pendingConsentObject.getString("data_life_value"));
                        pendingConsent.setDataLifeUnit(pendingConsentObject.getString("data_life_unit"));
                        pendingConsent.setFetchType(pendingConsentObject.getString("fetch_type"));
                        purposeTextView.setText(String.format(getString(R.string.purpose_text_label), pendingConsentObject.getString("purposeText")));
                        pendingConsents.add(pendingConsent);
                    }
                }
            }
            // The screen fields and checkboxes are filled only when a consent was found; otherwise
            // the no-data message is shown, and accounts are still loaded below.
            if (pendingConsents.size() > 0) {
                setUiDataFeilds();
                setDataAccessFor(pendingConsents.get(0).getConsentTypes());
            } else {
                setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.no_info_data_to_display);
            }

            // Read even when no consent matched, so the account list can still appear under the
            // no-data view.
            JSONArray jsonArray = response.getJSONArray("bankAccounts");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject banksObject = jsonArray.getJSONObject(i);

                final AllAccountsModel consentBanks = new AllAccountsModel(banksObject);

                boolean isExist = false;

                // A linear scan against accounts already held. For example, two entries that share
                // an accountRefNumber keep only the first, and a second dashboard load adds only
                // new reference numbers.
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getAccountNumber().equals(banksObject.getString("accountRefNumber"))) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist)
                    list.add(consentBanks);
            }

            // With no accounts, no adapter is ever set, and the recycler stays empty.
            if (list.size() != 0) {
                seperateAccountsByType();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only makes the no-data layout visible; callers that also need the consent layout hidden rely
     * on its state from the layout file.
     */
    private void setNoConsentsView(int infographic, int errorMessage) {
        noDataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setInfographicAndMessage(infographic, errorMessage);
    }

    /**
     * Rebuilds the adapter list from scratch on each call: a header row, then the accounts, for
     * each non-empty group, with savings before current.
     */
    private void seperateAccountsByType() {
        ArrayList<AllAccountsModel> savingsAccountList = new ArrayList<>();
        ArrayList<AllAccountsModel> currentAccountList = new ArrayList<>();
        ArrayList<AllAccountsModel> allAccountsModelArrayList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            // Only an exact SAVINGS type goes to savings; every other type, including unknown
            // ones, is listed under current accounts.
            if (list.get(i).getAccountType().equals("SAVINGS"))
                savingsAccountList.add(list.get(i));
            else
                currentAccountList.add(list.get(i));
        }

        // For example, two savings accounts and one current account produce five rows: a savings
        // header, two accounts, a current header and one account.
        if (savingsAccountList.size() > 0) {
            AllAccountsModel allAccountsModelHeader = new AllAccountsModel();
            allAccountsModelHeader.setHeader(true);
            allAccountsModelHeader.setHeaderText(getString(R.string.savings_accounts));
            allAccountsModelArrayList.add(allAccountsModelHeader);
            for (int i = 0; i < savingsAccountList.size(); i++) {
                savingsAccountList.get(i).setHeader(false);
                // Each account is marked as a non-header row, and its image URL is cleared before
                // it is handed to the adapter.
                savingsAccountList.get(i).setImageUrl("");
                allAccountsModelArrayList.add(savingsAccountList.get(i));
            }
        }
        if (currentAccountList.size() > 0) {
            AllAccountsModel allAccountsModelHeader = new AllAccountsModel();
            allAccountsModelHeader.setHeader(true);
            allAccountsModelHeader.setHeaderText(getString(R.string.current_accounts));
            allAccountsModelArrayList.add(allAccountsModelHeader);
            for (int i = 0; i < currentAccountList.size(); i++) {
                currentAccountList.get(i).setHeader(false);
                currentAccountList.get(i).setImageUrl("");
                allAccountsModelArrayList.add(currentAccountList.get(i));
            }
        }

        newConsentDetailsAdapter = new NewConsentDetailsAdapter(allAccountsModelArrayList, context, true);
        consentRecycler.setAdapter(newConsentDetailsAdapter);
    }

    /**
     * Requires pendingConsents to be non-empty, which setBankAccounts checks before calling. Every
     * field shown comes from index 0.
     */
    private void setUiDataFeilds() {
        newConsentDetailsLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        String fiu = pendingConsents.get(0).getFiuName();
        fiuName.setVisibility(View.VISIBLE);
        fiuName.setText(fiu);
        // The placeholder is shown while the logo loads.
        String fiuDrawable = Onemoney.getFiuLogoUrl(pendingConsents.get(0).getFiuID());
        Glide.with(this).load(fiuDrawable).placeholder(R.drawable.ic_empty_state).into(fiuLogo);
        tvFromDate.setText(pendingConsents.get(0).getDatarangeFrom());
        tvToDate.setText(pendingConsents.get(0).getDatarangeTo());
        tvConsentFromDate.setText(pendingConsents.get(0).getStartTime());
        tvConsentToDate.setText(pendingConsents.get(0).getExpireTime());
        // This also sets activeButtonText to the server's unit string, so the approve body sends
        // that unit unless the user taps another frequency button.
        setFrequencyUnit(pendingConsents.get(0).getFrequencyUnit());
        setDataAccessType(Onemoney.capitalizeFirstLetter(pendingConsents.get(0).getFetchType()));
        // The frequency section is only ever made visible here, for PERIODIC; for other fetch
        // types it keeps the visibility set in the layout.
        if (pendingConsents.get(0).getFetchType().equals("PERIODIC")) {
            findViewById(R.id.frequency_section).setVisibility(View.VISIBLE);
        }
        // frequencyValue must be an integer string. A value of 0 is raised to 1, so the screen
        // shows 1 and the approve body sends "1" unless the user changes it.
        frequencyCountValue = Integer.parseInt(pendingConsents.get(0).getFrequencyValue());
        if (frequencyCountValue == 0)
            frequencyCountValue = 1;
        setFrequencyCount();
    }

    /**
     * Each frequency button sets activeButtonText, restyles all four buttons, and refreshes the
     * description. Infinity also hides the count section, while the other three show it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daily_access_button:
                activeButtonText = getString(R.string.daily);
                frequencyCountSection.setVisibility(View.VISIBLE);
                setActiveButtonBackground(dailyAccessButton);
                setInactiveButtonBackground(monthlyAccessButton, yearlyAccessButton, infinityAccessButton);
                setFrequencyDescription();
                break;
            case R.id.monthly_access_button:
                activeButtonText = getString(R.string.monthly);
                frequencyCountSection.setVisibility(View.VISIBLE);
                setActiveButtonBackground(monthlyAccessButton);
                setInactiveButtonBackground(yearlyAccessButton, dailyAccessButton, infinityAccessButton);
                setFrequencyDescription();
                break;
            case R.id.yearly_access_button:
                activeButtonText = getString(R.string.yearly);
                frequencyCountSection.setVisibility(View.VISIBLE);
                setActiveButtonBackground(yearlyAccessButton);
                setInactiveButtonBackground(monthlyAccessButton, dailyAccessButton, infinityAccessButton);
                setFrequencyDescription();
                break;
            case R.id.infinity_access_button:
                activeButtonText = getString(R.string.infinity);
                frequencyCountSection.setVisibility(View.GONE);
                setActiveButtonBackground(infinityAccessButton);
                setInactiveButtonBackground(monthlyAccessButton, dailyAccessButton, yearlyAccessButton);
                setFrequencyDescription();
                break;
            // Each picker opens at today's date, not at the date shown. The two data-range pickers
            // cap selection at the current time, while the consent-period pickers have no limit.
            case R.id.rl_from_date:
                final Calendar calendar = Calendar.getInstance();
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                int mMonth = calendar.get(Calendar.MONTH);
                int mYear = calendar.get(Calendar.YEAR);
                DatePickerDialog dpd = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set() changes only year, month and day, keeping the current time
                                // of day. Only the formatted date is kept, in the field and in its
                                // text view.
                                calendar.set(year, monthOfYear, dayOfMonth);
                                fromDate = inputDateFormate(calendar.getTime());
                                tvFromDate.setText(fromDate);
                            }
                        }, mYear, mMonth, mDay);
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
                break;
            case R.id.rl_to_date:
                final Calendar cal = Calendar.getInstance();
                int mToDay = cal.get(Calendar.DAY_OF_MONTH);
                int mToMonth = cal.get(Calendar.MONTH);
                int mToYear = cal.get(Calendar.YEAR);
                DatePickerDialog dpdTo = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                cal.set(year, monthOfYear, dayOfMonth);
                                toDate = inputDateFormate(cal.getTime());
                                tvToDate.setText(toDate);
                            }
                        }, mToYear, mToMonth, mToDay);
                dpdTo.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpdTo.show();
                break;
            case R.id.rl_consent_from_date:
                final Calendar consentCal = Calendar.getInstance();
                int mFromDay = consentCal.get(Calendar.DAY_OF_MONTH);
                int mFromMonth = consentCal.get(Calendar.MONTH);
                int mFromYear = consentCal.get(Calendar.YEAR);
                DatePickerDialog dpConsentFrom = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                consentCal.set(year, monthOfYear, dayOfMonth);
                                consentFromDate = inputDateFormate(consentCal.getTime());
                                tvConsentFromDate.setText(consentFromDate);
                            }
                        }, mFromYear, mFromMonth, mFromDay);
                dpConsentFrom.show();
                break;
            case R.id.rl_consent_to_date:
                final Calendar consentCalendar = Calendar.getInstance();
                int mConsentToDay = consentCalendar.get(Calendar.DAY_OF_MONTH);
                int mConsentToMonth = consentCalendar.get(Calendar.MONTH);
                int mConsentToYear = consentCalendar.get(Calendar.YEAR);
                DatePickerDialog dpConsentTo = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                consentCalendar.set(year, monthOfYear, dayOfMonth);
                                consentToDate = inputDateFormate(consentCalendar.getTime());
                                tvConsentToDate.setText(consentToDate);
                            }
                        }, mConsentToYear, mConsentToMonth, mConsentToDay);
                dpConsentTo.show();
                break;
            // The from-consent status is set only when the from-status flag equals FROM_MONEYONE,
            // and is cleared otherwise. The bank list then opens, and this screen finishes.
            case R.id.tv_add_new:
                if (sharedPrefs.getFromMoneyoneStatus().equals("FROM_MONEYONE")) {
                    sharedPrefs.insertFromConsentStatus("FROM_CONSENT");
                } else {
                    sharedPrefs.insertFromConsentStatus("");
                }
                Intent intent = new Intent(NewRequestActivity.this, BanksListActivity.class);
                startActivity(intent);
                finish();
                break;
            // Declining also needs an OTP: isApproveClicked is cleared, so the popup shows the
            // reject header and verifyConsentPin posts the decline body.
            case R.id.buttonDecline:
                if (InternetStatus.isInternetOn(this)) {
                    isApproveClicked = false;
                    consentConfirm("CONSENT_REJECT");
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.login_relative), R.string.no_internet_connection, 3000);
                    snackbar.show();
                }
                break;
            case R.id.bt_frequency_apply:
                if (InternetStatus.isInternetOn(this)) {
                    // The adapter's static selection list is empty when no account rows were ever
                    // bound, which is reported as having no linked accounts.
                    if (NewConsentDetailsAdapter.isAccountSelected.size() == 0) {
                        successFailureToaster = new SuccessFailureToaster(context, "failure");
                        successFailureToaster.showDialog(R.string.no_accounts_linked_yet);
                        break;
                    }
                    boolean isAccountSelected = false;
                    // Approval goes ahead when at least one entry is true, and the whole list is
                    // scanned without stopping early.
                    for (int i = 0; i < NewConsentDetailsAdapter.isAccountSelected.size(); i++) {
                        if (NewConsentDetailsAdapter.isAccountSelected.get(i))
                            isAccountSelected = true;
                    }
                    if (isAccountSelected) {
                        isApproveClicked = true;
                        consentConfirm("CONSENT_CONFIRMED");
                    } else {
                        successFailureToaster = new SuccessFailureToaster(context, "failure");
                        successFailureToaster.showDialog(R.string.select_account);
                    }
                } else
                    InternetStatus.offlineAlert(this);
                break;
        }
    }

    /**
     * Compared case-insensitively against localized strings after first-letter capitalization. A
     * value matching neither leaves the radio group as it was.
     */
    private void setDataAccessType(String s) {
        if (s.equalsIgnoreCase(getResources().getString(R.string.one_time))) {
            dataAccessTypeRadioGroup.check(R.id.data_access_type_once);
        } else if (s.equalsIgnoreCase(getResources().getString(R.string.periodic))) {
            dataAccessTypeRadioGroup.check(R.id.data_access_type_regularly);
        }
    }

    /**
     * Formats with two-digit day, abbreviated month name in the device's default locale, and
     * two-digit year, separated by hyphens.
     */
    private String inputDateFormate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
        return sdf.format(date);
    }

    /**
     * Built from current screen state rather than from the pending consent, except for refEventId.
     * The dates come from the text views, which hold either converted server values or picker
     * choices, and the accounts come from the adapter's static selected list, each sent with
     * accessAllowed true.
     */
    private JSONObject objectForConsentApprove() {
        JSONObject consentApproveObject = new JSONObject();
        JSONObject fIDataRangeObject = new JSONObject();
        JSONObject frequencyObject = new JSONObject();
        JSONArray consentTypesArray = new JSONArray();
        JSONArray accountsArray = new JSONArray();
        try {

            for (int i = 0; i < NewConsentDetailsAdapter.selectedAccountsList.size(); i++) {
                JSONObject accountObject = new JSONObject();

                accountObject.put("userAccountID", NewConsentDetailsAdapter.selectedAccountsList.get(i).getAccountId());
                accountObject.put("userID", NewConsentDetailsAdapter.selectedAccountsList.get(i).getUserId());
                accountObject.put("fipID", NewConsentDetailsAdapter.selectedAccountsList.get(i).getFipId());
                accountObject.put("FIPName", NewConsentDetailsAdapter.selectedAccountsList.get(i).getFipName());
                accountObject.put("fiType", NewConsentDetailsAdapter.selectedAccountsList.get(i).getFIType());
                accountObject.put("accountType", NewConsentDetailsAdapter.selectedAccountsList.get(i).getAccountType());
                accountObject.put("accountRefNumber", NewConsentDetailsAdapter.selectedAccountsList.get(i).getAccountNumber());
                accountObject.put("maskedAccountNumber", NewConsentDetailsAdapter.selectedAccountsList.get(i).getMaskedAccountNumber());
                accountObject.put("linkRefNumber", NewConsentDetailsAdapter.selectedAccountsList.get(i).getLinkRefNumber());
                accountObject.put("nickName", NewConsentDetailsAdapter.selectedAccountsList.get(i).getNickName());
                accountObject.put("accessAllowed", true);

                accountsArray.put(accountObject);
            }

            fIDataRangeObject.put("from", tvFromDate.getText().toString());
            fIDataRangeObject.put("to", tvToDate.getText().toString());

            // activeButtonText must be set before this runs, by setFrequencyUnit or a frequency
            // button; it is upper-cased as sent.
            frequencyObject.put("unit", activeButtonText.toUpperCase());
            // The count is sent as a string; a count of 3 is sent as "3".
            frequencyObject.put("value", String.valueOf(frequencyCountValue).toUpperCase());

            // Types are added in a fixed order (profile, balance, transactions) for whichever
            // boxes are checked; none checked sends an empty array.
            if (chProfile.isChecked())
                consentTypesArray.put("PROFILE");
            if (chBalance.isChecked())
                consentTypesArray.put("BALANCE");
            if (chTransactions.isChecked())
                consentTypesArray.put("TRANSACTIONS");

            // otp must already hold the completed PIN, which onTextComplete stores just before
            // verifyConsentPin builds this body.
            consentApproveObject.put("refEventId", pendingConsents.get(0).getEventId());
            consentApproveObject.put("OTP", otp);
            consentApproveObject.put("consentTypes", consentTypesArray);
            consentApproveObject.put("FIDataRange", fIDataRangeObject);
            consentApproveObject.put("consentStart", tvConsentFromDate.getText().toString());
            consentApproveObject.put("consentExpiry", tvConsentToDate.getText().toString());

            consentApproveObject.put("Frequency", frequencyObject);

            consentApproveObject.put("accounts", accountsArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consentApproveObject;
    }

    /**
     * The decline body references the same first pending consent with the entered OTP and always
     * sends an empty accounts array.
     */
    private JSONObject declineConsent() {
        JSONObject consentRejectObject = new JSONObject();
        JSONArray accountsArray = new JSONArray();
        try {
            consentRejectObject.put("refEventId", pendingConsents.get(0).getEventId());
            consentRejectObject.put("OTP", otp);
            consentRejectObject.put("accounts", accountsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consentRejectObject;
    }

    /**
     * actionType is kept after the request is sent so that the popup's resend link can request an
     * OTP for the same action.
     */
    private void consentConfirm(String s) {
        sendOtp(s);
        actionType = s;
    }

    /**
     * The loader shown here is dismissed in the callback when the SEND_OTP reply or error arrives.
     */
    private void sendOtp(String s) {
        showLoader();
        mVolleyService.postDataVolleyWithSession("SEND_OTP", Constants.API_SEND_OTP, Onemoney.getOtpObject(s), sessionId, 0);
    }

    /**
     * The flag is set before showing, so a SEND_OTP reply arriving while the popup is up does not
     * open another.
     */
    private void showOtpPopup() {
        dialog = Popup.newInstance(R.layout.popup_consent_pin);
        isPopupOpen = true;
        dialog.show(getSupportFragmentManager(), "New Request Activity");
    }

    private void showLoader() {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // Sends the approve or decline request once the OTP has been entered
    public void verifyConsentPin() {
        if (dialog != null){
            dialog.dismiss();
            isPopupOpen = false;
        }
        // A post is sent only when the from-status flag equals FROM_MONEYONE or the inner flow is
        // active. Otherwise the popup just closes and nothing is posted.
        if (sharedPrefs.getFromMoneyoneStatus().equals("FROM_MONEYONE") || !innerRequest.isEmpty()) {
            if (isApproveClicked) {
                showLoader();
                // Approve and decline post to the same endpoint; only the request-type tag and the
                // body differ, and the tag selects the branch in notifySuccess.
                mVolleyService.postDataVolleyWithSession("POSTCALL_APPROVE_CONSENT", Constants.API_APPROVE_CONSENT, objectForConsentApprove(), sessionId, 0);
            } else {
                showLoader();
                mVolleyService.postDataVolleyWithSession("POSTCALL_DECLINE_CONSENT", Constants.API_APPROVE_CONSENT, declineConsent(), sessionId, 0);
            }
        }
    }

    /**
     * Splits on commas and matches each token exactly, so "PROFILE,BALANCE" checks two boxes,
     * while a token with a space, such as " BALANCE", matches nothing. Boxes are only ever checked
     * here, never cleared.
     */
    private void setDataAccessFor(String s) {
        if (!s.isEmpty()) {
            String[] dataAccessList = s.split(",");
            for (int i = 0; i < dataAccessList.length; i++)
                handleCheckBox(dataAccessList[i]);
        }
    }

    private void handleCheckBox(String s) {
        switch (s) {
            case "PROFILE":
                chProfile.setChecked(true);
                break;
            case "BALANCE":
                chBalance.setChecked(true);
                break;
            case "TRANSACTIONS":
                chTransactions.setChecked(true);
                break;
        }
    }

    /**
     * Case-insensitive match against frequencyUnits. Any other value, including "Inf" and an empty
     * string, highlights the infinity button. Only the matching button is styled; the others keep
     * their current look.
     */
    public void setFrequencyUnit(String frequencyUnit) {
        if (frequencyUnit.equalsIgnoreCase(frequencyUnits[1])) {
            setActiveButtonBackground(yearlyAccessButton);
        } else if (frequencyUnit.equalsIgnoreCase(frequencyUnits[0])) {
            setActiveButtonBackground(monthlyAccessButton);
        } else if (frequencyUnit.equalsIgnoreCase(frequencyUnits[2])) {
            setActiveButtonBackground(dailyAccessButton);
        } else {
            setActiveButtonBackground(infinityAccessButton);
        }
        activeButtonText = frequencyUnit;
    }

    /**
     * The background drawable is removed first so that the solid blue color is what appears.
     */
    private void setActiveButtonBackground(Button button) {
        button.setBackground(null);
        button.setBackgroundColor(getResources().getColor(R.color.colorBlue));
        button.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Takes any number of buttons and gives each the bordered drawable and grey text.
     */
    private void setInactiveButtonBackground(Button... buttons) {
        for (Button button : buttons) {
            button.setBackground(getResources().getDrawable(R.drawable.account_link_item_border));
            button.setTextColor(getResources().getColor(R.color.color_666666));
        }
    }

    /**
     * Decrease stops at 0, so 1 becomes 0 and a further tap leaves 0. Increase has no upper bound.
     * Any other view id leaves the count unchanged but still refreshes the display.
     */
    public void frequencyCount(View view) {
        switch (view.getId()) {
            case R.id.decrease_count:
                if (frequencyCountValue > 0)
                    frequencyCountValue = frequencyCountValue - 1;
                break;
            case R.id.increase_count:
                frequencyCountValue = frequencyCountValue + 1;
                break;
        }
        setFrequencyCount();
    }

    /**
     * Updates the count text, then the sentence that embeds the count.
     */
    public void setFrequencyCount() {
        frequencyCount.setText(String.valueOf(frequencyCountValue));
        setFrequencyDescription();
    }

    /**
     * Requires activeButtonText to be non-null. For units other than infinity, the description is
     * made visible, but its text is updated only when getActiveButtonText recognizes the unit;
     * otherwise the previous text stays.
     */
    public void setFrequencyDescription() {
        if (!activeButtonText.equalsIgnoreCase(getString(R.string.infinity))) {
            frequencyDescription.setVisibility(View.VISIBLE);
            if (getActiveButtonText(activeButtonText) != -1) {
                String text = String.format(getString(R.string.frequency_description_text),
                        getString(getActiveButtonText(activeButtonText)), frequencyCountValue);
                frequencyDescription.setText(text);
            }
        } else {
            frequencyDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a string resource id for the singular unit, or -1. Both the daily button text and
     * the day text map to day_text, and any unrecognized text returns -1.
     */
    public int getActiveButtonText(String buttonText) {
        if (buttonText.equalsIgnoreCase(getString(R.string.yearly))) {
            return R.string.year;
        } else if (buttonText.equalsIgnoreCase(getString(R.string.monthly))) {
            return R.string.month;
        } else if (buttonText.equalsIgnoreCase(getString(R.string.daily)) ||
                buttonText.equalsIgnoreCase(getString(R.string.day_text))) {
            return R.string.day_text;
        } else {
            return -1;
        }
    }

    /**
     * Called once the popup's view exists, so dialog is non-null here. Wires the resend link, the
     * header, the PIN visibility toggle and the completion listener.
     */
    @Override
    public void onFragmentCreateView() {
        final View promptView = dialog.getLayoutView();
        final TextView infoText = promptView.findViewById(R.id.tv_info_text);
        final LinePinField consentPinField = promptView.findViewById(R.id.consent_pin);
        final CheckBox togglePinVisibilityCheckbox = promptView.findViewById(R.id.toggle_password);
        final TextView resendText = promptView.findViewById(R.id.resend_button);
        final TextView headerText = promptView.findViewById(R.id.popup_header);
        String request;
        // The request word picks the popup header through getConsentActionHeaderText, using the
        // same flag that verifyConsentPin later uses to choose the post.
        if (isApproveClicked) {
            request = "approve";
        } else {
            request = "reject";
        }

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend repeats the OTP request for the stored actionType. The popup stays open,
                // and isPopupOpen stops the reply from opening another.
                sendOtp(actionType);
            }
        });
        // A result of -1 means no header text, and the header keeps its layout visibility.
        int headerTextValue = Onemoney.getConsentActionHeaderText(request);
        infoText.setText(R.string.enter_otp);
        if (headerTextValue != -1) {
            headerText.setText(headerTextValue);
            headerText.setVisibility(View.VISIBLE);
        }
        // Applied once at creation so the PIN field matches the checkbox's starting state, then
        // again on every tap.
        CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField);
        togglePinVisibilityCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField);
            }
        });

        consentPinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String enteredText) {
                // The PIN is stored before verifyConsentPin, since the approve and decline bodies
                // read otp when they are built.
                otp = enteredText;
                verifyConsentPin();
                return false;
            }
        });
    }

    /**
     * Clears the flag when the popup is dismissed, so the next successful SEND_OTP reply can open
     * a new popup.
     */
    @Override
    public void onDismissDialog() {
        isPopupOpen = false;
    }
}
