/*
 * Shows one pending data-access consent for review and lets the user approve it for chosen
 * accounts or reject it, with each choice confirmed by an OTP. Loading is a chain of callbacks:
 * getData asks for the FIU list, that reply asks for the dashboard, and setBankAccounts parses the
 * pending consent and bank accounts before setDetailsUI fills the recycler view. A button press
 * requests an OTP, a positive OTP reply opens the PIN popup, and a completed PIN calls
 * verifyConsentPin. That method posts an approve or decline body built from the first pending
 * consent and the bank adapter's static selection lists. The approval reply then returns a result
 * to the caller, finishes, or goes to login, depending on the inner-request and direct-consent
 * flags.
 */
package com.prilalia.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.NewConsentDetailsBankAdapter;
import com.prilalia.app.adapter.NewConsentDetailsDataRecyclerAdapter;
import com.prilalia.app.component.NoDataLayout;
import com.prilalia.app.component.Popup;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.ActiveConsentDetailsModel;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.Consent;
import com.prilalia.app.model.FIUDataModel;
import com.prilalia.app.model.OMError;
import com.prilalia.app.model.PendingConsent;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.InternetStatus;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, popup and scroll callbacks itself, so this one instance is the listener
 * for both buttons, the scroll view and the OTP popup, and it is also handed to the data adapter.
 */
public class NewConsentDetailsActivity extends SuperActivity implements View.OnClickListener, Popup.OnFragmentInteractionListener, View.OnScrollChangeListener {
    Button rejectButton, acceptButton;
    /**
     * Key under which the entered PIN travels in both the approve body and the decline body.
     */
    public static final String OTP = "OTP";


    /* Json tags */
    public static final String EVENT_ID = "eventID";
    /**
     * Keys read with getString from each pending consent object in setBankAccounts. If any one is
     * missing, getString throws, and the catch there stops parsing before either the details view
     * or the no-data view is set.
     */
    public static final String STATUS = "status";
    public static final String TRANSACTION_ID = "transactionID";
    public static final String MESSAGE = "message";
    public static final String TIME_STAMP = "timeStamp";
    public static final String EVENT_TYPE = "eventType";
    public static final String REF_PARENT_EVENT_ID = "refParentEventId";
    public static final String REF_LOGIN_SESSION_ID = "refLoginSessionId";
    public static final String REF_USER_ID = "refUserId";
    public static final String PURPOSE_ID = "purposeId";
    public static final String PURPOSE_TEXT = "purposeText";
    public static final String PURPOSE = "purpose";
    public static final String START_TIME = "startTime";
    public static final String EXPIRE_TIME = "expireTime";
    public static final String DATARANGE_FROM = "datarangeFrom";
    public static final String DATARANGE_TO = "datarangeTo";
    public static final String FREQUENCY_UNIT = "frequencyUnit";
    public static final String FREQUENCY_VALUE = "frequencyValue";
    public static final String CONSENT_TYPES = "consentTypes";
    /**
     * Request codes passed to VolleyService with the approval post and handed back to
     * notifySuccess. There, APPROVE_CONSENT reports ACCEPT and any other code is treated as a
     * decline, so the two values must stay distinct.
     */
    public static final int APPROVE_CONSENT = 654;
    public static final int DECLINE_CONSENT = 960;
    public static final String FREQUENCY = "Frequency";
    public static final String USER_ACCOUNT_ID = "userAccountID";
    public static final String USER_ID = "userID";
    public static final String FIP_ID = "fipID";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String ACCOUNT_REF_NUMBER = "accountRefNumber";
    public static final String MASKED_ACCOUNT_NUMBER = "maskedAccountNumber";
    public static final String LINK_REF_NUMBER = "linkRefNumber";
    public static final String ACCESS_ALLOWED = "accessAllowed";
    public static final String VALUE = "value";
    public static final String UNIT = "unit";
    public static final String TO = "to";
    public static final String FROM = "from";
    public static final String CONSENTS = "consents";
    public static final String PENDING = "pending";
    /**
     * Unit value compared ignoring case in getFrequencyText and getDataLifeText; when it matches,
     * the infinity string is shown instead of a formatted count.
     */
    public static final String INF = "INF";
    /**
     * Used as extra keys both ways: CONSENT_ID is read from the incoming intent when INNER_REQUEST
     * is present, and both keys carry values back in the direct-consent result.
     */
    public static final String CONSENT_ID = "CONSENT_ID";
    public static final String SESSION_ID = "SESSION_ID";
    /**
     * Serves as the incoming extra key and as the value compared against
     * sharedPrefs.getIsDirectConsent after an approval.
     */
    public static final String DIRECT_CONSENT = "DIRECT_CONSENT";
    public static final String REF_EVENT_ID = "refEventId";
    public static final String DATA_LIFE_UNIT = "data_life_unit";
    public static final String DATA_LIFE_VALUE = "data_life_value";
    public static final String FIU_NAME = "fiu_name";
    public static final String FIU_ID = "fiuID";
    public static final String FETCH_TYPE = "fetch_type";
    /**
     * Extra key read in createBundle and also the value compared with
     * sharedPrefs.getFromMoneyoneStatus in addAccount and verifyConsentPin.
     */
    public static final String FROM_MONEYONE = "FROM_MONEYONE";
    /**
     * When this extra is present, setBankAccounts searches for the consent whose eventID equals
     * the CONSENT_ID extra instead of taking the first pending one. An approval reply then only
     * sets a result and goes back.
     */
    public static final String INNER_REQUEST = "INNER_REQUEST";
    public static final String FIP_NAME = "FIPName";
    public static final String FI_TYPE = "fiType";
    public static final String FI_DATA_RANGE = "FIDataRange";
    public static final String NICK_NAME = "nickName";
    public static final String CONSENT_START = "consentStart";
    public static final String CONSENT_EXPIRY = "consentExpiry";
    public static final String BANK_ACCOUNTS = "bankAccounts";
    /**
     * Stored by addAccount through insertFromConsentStatus when the MoneyOne status flag is set;
     * otherwise an empty string is stored.
     */
    public static final String FROM_CONSENT = "FROM_CONSENT";
    public static final String ACCOUNTS = "accounts";

    /**
     * One loader shared by every request. registerSharedPreference creates it, getData and
     * showLoader show it, and the first line of both volley callbacks dismisses it.
     */
    ProgressDialog progressDialog;
    RecyclerView newConsentDetailsRecyclerView;
    SharedPrefs sharedPrefs;
    /**
     * sessionId is read once in registerSharedPreference and sent with every request. actionType
     * keeps the last OTP type so the popup's resend link asks for the same kind of OTP.
     */
    String sessionId, actionType;
    VolleyService mVolleyService;
    VolleyResult mResultCallback;
    /**
     * The flag fields default to "" so the isEmpty and equals checks work when the intent has no
     * extras. consentId can still become null if INNER_REQUEST arrives without CONSENT_ID.
     */
    String fromMoneyOne = "", otpValue, isDirectConsent = "", innerRequest = "", consentId = "", activeApprovedConsentId = "";
    TextView fiuName, expiresText;
    Context context;
    ScrollView consentDetailsScrollView;
    RelativeLayout consentActionsLayout, consentDetailsLayout;
    /**
     * Rows for the details recycler view; setDataModels appends to this list and nothing here
     * clears it.
     */
    ArrayList<ActiveConsentDetailsModel> dataModels = new ArrayList<>();
    NoDataLayout noDataLayout;
    Popup dialog;
    ActiveConsentDetailsModel activeConsentDetailsModel;
    /**
     * Set by whichever button passed its checks. It selects the approve or decline body in
     * verifyConsentPin and the popup header text.
     */
    boolean isApproveClicked = false;
    NewConsentDetailsDataRecyclerAdapter newConsentDetailsDataRecyclerAdapter;
    /**
     * Cleared on each dashboard reply and refilled from it. Every later step reads only index 0,
     * so callers must check that it is not empty first.
     */
    ArrayList<PendingConsent> pendingConsents = new ArrayList<>();
    /**
     * Guard that keeps a second positive OTP reply, such as one from a resend, from opening
     * another popup over the open one.
     */
    Boolean isPopupOpen=false;
    /**
     * Accumulates bank accounts across dashboard replies and is never cleared. The account-number
     * check in setBankAccounts keeps each account in it only once.
     */
    ArrayList<AllAccountsModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_consent_details);
        context = this;
        setToolBar(R.string.new_consent_details);
        createBundle();
        // Views must be found before registrationClickListeners attaches listeners to them;
        // otherwise those calls would act on null fields.
        initViews();
        // Order matters here. createBundle must run first because this call stores isDirectConsent, and
        // it also creates the progressDialog that getData uses.
        registerSharedPreference();
        registrationClickListeners();
        // Must come before getData, since getData calls mVolleyService.
        initializeVolleyService();
        if (InternetStatus.isInternetOn(this)) {
            getData();
        } else {
            // Offline, no request is made, so the layouts stay as inflated and no consent is
            // loaded.
            InternetStatus.offlineAlert(this);
        }

    }

    /**
     * Copies each extra only when it is non-null, so any absent one leaves its field at the ""
     * default.
     */
    private void createBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString(FROM_MONEYONE) != null) {
                fromMoneyOne = bundle.getString(FROM_MONEYONE);
            }
            if (bundle.getString(DIRECT_CONSENT) != null) {
                isDirectConsent = bundle.getString(DIRECT_CONSENT);
            }
            if (bundle.getString(INNER_REQUEST) != null) {
                innerRequest = bundle.getString(INNER_REQUEST);
                // CONSENT_ID is read only when INNER_REQUEST is present. If it is missing,
                // consentId is null, no eventID can equal it, and the no-data view follows.
                consentId = bundle.getString(CONSENT_ID);
            }
        }
    }

    /**
     * Requires pendingConsents to be non-empty; setBankAccounts checks its size before calling.
     * The FIU name comes from Onemoney.getFiuName by id, which reads the list loaded from the
     * API_GET_FIUS reply.
     */
    private void setDetailsUI(ArrayList<AllAccountsModel> list) {
        consentDetailsLayout.setVisibility(View.VISIBLE);
        consentActionsLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        PendingConsent pendingConsent = pendingConsents.get(0);
        String fiuId = pendingConsent.getFiuID();
        if (fiuId != null && !fiuId.isEmpty()) {
            fiuName.setText(CommonUtils.getCapsFirstLetterOfWord(Onemoney.getFiuName(pendingConsent.getFiuID())));
        }
        // The expiry shown is the date already converted to the "dd MMM yyyy" pattern in
        // setBankAccounts.
        if (pendingConsent.getExpireTime() != null && !pendingConsent.getExpireTime().isEmpty()) {
            expiresText.setText(String.format(getString(R.string.valid_till_text), pendingConsent.getExpireTime()));
        }
        setDetailsRecyclerView(pendingConsent, list);
    }

    private void registerSharedPreference() {
        // Created here rather than in onCreate, so sharedPrefs exists before any callback or click
        // reads it.
        sharedPrefs = new SharedPrefs(this);
        sessionId = sharedPrefs.getSessionToken();
        sharedPrefs.insertIsDirectConsent(isDirectConsent);
        progressDialog = new ProgressDialog(this);
    }

    private void registrationClickListeners() {
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        consentDetailsScrollView.setOnScrollChangeListener(this);
    }

    private void initViews() {
        newConsentDetailsRecyclerView = findViewById(R.id.new_consent_details_recycler_view);
        acceptButton = findViewById(R.id.accept_button);
        rejectButton = findViewById(R.id.reject_button);
        noDataLayout = findViewById(R.id.new_consent_details_no_data_layout);
        fiuName = findViewById(R.id.fiu_name);
        expiresText = findViewById(R.id.expires_text);
        consentDetailsScrollView = findViewById(R.id.consent_details_scroll_view);
        consentActionsLayout = findViewById(R.id.consent_actions_layout);
        consentDetailsLayout = findViewById(R.id.consent_details_layout);
    }

    /**
     * Builds the rows, then gives the adapter the rows, an empty Consent, the deduplicated account
     * list, this activity and true. A fresh adapter replaces any earlier one.
     */
    private void setDetailsRecyclerView(PendingConsent pendingConsent, ArrayList<AllAccountsModel> allBankList) {
        setDataModels(pendingConsent);
        newConsentDetailsDataRecyclerAdapter = new NewConsentDetailsDataRecyclerAdapter(context, dataModels, new Consent(), allBankList, this, true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        newConsentDetailsRecyclerView.setLayoutManager(mLayoutManager);
        newConsentDetailsRecyclerView.setAdapter(newConsentDetailsDataRecyclerAdapter);
    }

    /**
     * Appends seven rows in a fixed order: purpose, data source, data types, data range,
     * frequency, data life and validity. The second row has no value argument, and the range and
     * validity rows take a from/to pair instead of a single string.
     */
    private void setDataModels(PendingConsent pendingConsent) {
        activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.purpose_label),
                getString(R.string.data_request_description), R.drawable.ic_purpose_icon, getPurposeText(pendingConsent));
        dataModels.add(activeConsentDetailsModel);
        activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.is_requesting_data_access_from),
                getString(R.string.types_of_accounts_that_will_be_accessed_savings_accounts_current_accounts_mutual_funds), R.drawable.ic_request_data_access_for);
        dataModels.add(activeConsentDetailsModel);

        activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.types_of_data_requested),
                getString(R.string.types_of_data_requested_description), R.drawable.ic_data_request_for, getRequestedData(pendingConsent));
        dataModels.add(activeConsentDetailsModel);


        activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.data_range),
                getString(R.string.specify_the_datetime_range_for_querying_the_financial_information), R.drawable.ic_data_request_for,
                pendingConsent.getDatarangeFrom(), pendingConsent.getDatarangeTo());
        dataModels.add(activeConsentDetailsModel);

        // Compared ignoring case with the periodic string resource. Any other fetch type shows the
        // one-time text, so the frequency fields are used only for periodic consents.
        if (pendingConsent.getFetchType().equalsIgnoreCase(getResources().getString(R.string.periodic))) {
            activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.frequency_of_data_pull),
                    getString(R.string.frequency_of_accessing_data), R.drawable.ic_data_range, getFrequencyText(pendingConsent));
            dataModels.add(activeConsentDetailsModel);
        } else {
            activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.frequency_of_data_pull),
                    getString(R.string.frequency_of_accessing_data), R.drawable.ic_data_range, Onemoney.capitalizeFirstLetter(getString(R.string.one_time_text)));
            dataModels.add(activeConsentDetailsModel);


        }


        activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.your_data_will_be_used_for),
                getString(R.string.duration_for_which_your_fetched_data_will_be_stored), R.drawable.ic_data_life, getDataLifeText(pendingConsent));
        dataModels.add(activeConsentDetailsModel);

        activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.your_consent_will_be_valid_till),
                getString(R.string.data_duration_description), R.drawable.ic_data_access_duration,
                pendingConsent.getStartTime(), pendingConsent.getExpireTime());
        dataModels.add(activeConsentDetailsModel);

    }

    /**
     * Needs both unit and value; if either is null, the result is an empty row value. For example,
     * value "30" and unit "day" become "30 " plus the capitalized unit, inserted into the
     * for_days_from_fetch format.
     */
    private String getDataLifeText(PendingConsent pendingConsent) {
        if (pendingConsent.getDataLifeUnit() != null && pendingConsent.getDataLifeValue() != null) {
            if (pendingConsent.getDataLifeUnit().equalsIgnoreCase(INF)) {
                return getString(R.string.infinity);
            } else {
                return String.format(getString(R.string.for_days_from_fetch), pendingConsent.getDataLifeValue() + " " + Onemoney.capitalizeFirstLetter(pendingConsent.getDataLifeUnit()));
            }
        } else {
            return "";
        }
    }

    /**
     * Needs both fields to be non-null, or it returns "". The unit is the first format argument
     * and the value the second, so the times_a_month resource must expect them in that order.
     */
    private String getFrequencyText(PendingConsent pendingConsent) {
        if (pendingConsent.getFrequencyUnit() != null && pendingConsent.getFrequencyValue() != null) {
            if (pendingConsent.getFrequencyUnit().equalsIgnoreCase(INF)) {
                return getString(R.string.infinity);
            } else {
                return String.format(getString(R.string.times_a_month), pendingConsent.getFrequencyUnit(), pendingConsent.getFrequencyValue());
            }
        } else {
            return "";
        }
    }

    /**
     * Returns "" for a null purpose, so the row shows nothing rather than the text "null".
     */
    private String getPurposeText(PendingConsent pendingConsent) {
        if (pendingConsent.getPurposeText() != null) {
            return pendingConsent.getPurposeText();
        } else {
            return "";
        }

    }

    /**
     * Maps each comma-separated consent type to a label through
     * CommonUtils.getPurposeStringResource and joins the labels with ", ". For example, "A,B"
     * becomes "labelA, labelB". Parts are not trimmed, so " B" is looked up with its space.
     */
    private String getRequestedData(PendingConsent pendingConsent) {
        List<String> requestedData = new ArrayList<>();
        if (pendingConsent.getConsentTypes() != null) {
            List<String> consentTypesList = Arrays.asList(pendingConsent.getConsentTypes().split(","));
            for (int i = 0; i < consentTypesList.size(); i++) {
                requestedData.add(context.getString(CommonUtils.getPurposeStringResource(consentTypesList.get(i))));
            }
            return TextUtils.join(", ", requestedData);
        } else {
            return "";
        }


    }

    /**
     * The internet check comes first, so no OTP is requested while offline. Both buttons lead to
     * consentConfirm, differing only in the OTP type and isApproveClicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept_button:
                if (InternetStatus.isInternetOn(this)) {
                    // The adapter's static isAccountSelected list is empty when there are no
                    // accounts to pick from. That gets its own message, separate from the case
                    // where accounts exist but none is ticked.
                    if (NewConsentDetailsBankAdapter.isAccountSelected.size() == 0) {
                        successFailureToaster = new SuccessFailureToaster(context, "failure");
                        successFailureToaster.showDialog(R.string.no_accounts_linked_yet);
                        break;
                    }
                    // One true entry anywhere in the list is enough; the loop does not stop early,
                    // but the result is the same.
                    boolean isAccountSelected = false;
                    for (int i = 0; i < NewConsentDetailsBankAdapter.isAccountSelected.size(); i++) {
                        if (NewConsentDetailsBankAdapter.isAccountSelected.get(i)) {
                            isAccountSelected = true;
                        }
                    }
                    if (isAccountSelected) {
                        isApproveClicked = true;
                        consentConfirm("CONSENT_CONFIRMED");
                    } else {
                        successFailureToaster = new SuccessFailureToaster(context, "failure");
                        successFailureToaster.showDialog(R.string.select_account);
                    }
                } else {
                    InternetStatus.offlineAlert(this);
                }
                break;
            case R.id.reject_button:
                if (InternetStatus.isInternetOn(this)) {
                    isApproveClicked = false;
                    consentConfirm("CONSENT_REJECT");
                } else {
                    // Shown for 3000 ms, attached to the view found by R.id.login_relative.
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.login_relative), R.string.no_internet_connection, 3000);

                    snackbar.show();
                }

                break;
        }
    }

    /**
     * actionType is set after the request is queued, but before any reply can arrive, so the
     * popup's resend link always sees this type.
     */
    private void consentConfirm(String type) {
        sendOtp(type);
        actionType = type;
    }

    /**
     * Request code 0 is never checked; the OTP reply is recognized by the API_SEND_OTP request
     * type alone.
     */
    private void sendOtp(String type) {
        showLoader();
        mVolleyService.postDataVolleyWithSession("API_SEND_OTP", Constants.API_SEND_OTP, Onemoney.getOtpObject(type), sessionId, 0);
    }

    /**
     * Starts the two-step load. The consent details stay hidden until the second reply reaches
     * setBankAccounts.
     */
    private void getData() {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        progressDialog.setCancelable(false);
        // The loader is made non-cancelable, so only a response closes it. The FIU list that
        // names the requester comes first (a calling app opens no home to load it); its answer
        // asks for the consents.
        mVolleyService.getDataVolleyWithSession("API_GET_FIUS", Constants.API_GET_FIUS, sessionId, 0);
    }

    /**
     * The callback is built first because the VolleyService constructor receives mResultCallback;
     * built in the other order, the service would hold null.
     */
    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int RequestCode) {
                progressDialog.dismiss();
                if (requestType.equals("API_GET_FIUS")) {
                    try {
                        // A parse failure here is only logged, and the dashboard is still
                        // requested; FIU names may then be missing from the header.
                        FIUDataModel.loadFiuList(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown again because the dismiss above ran for this reply too, while the
                    // dashboard request is still to come.
                    progressDialog.show();
                    mVolleyService.getDataVolleyWithSession("API_DASHBOARD", Constants.API_DASHBOARD, sessionId, 0);
                } else if (requestType.equals("API_DASHBOARD")) {
                    setBankAccounts(response);
                } else if (requestType.equals("API_APPROVE_CONSENT")) {

                    // A reply carrying a message key means the action is done. It shows a success
                    // toast, returns ACCEPT or REJECT according to the request code, and goes
                    // back.
                    if (response.has(MESSAGE)) {
                        try {
                            dismissOTPinputDialog();
                            Intent returnIntent = new Intent();
                            successFailureToaster = new SuccessFailureToaster(context, "success");
                            if (RequestCode == APPROVE_CONSENT) {
                                successFailureToaster.showDialog(getString(R.string.consent_approved_successfully));
                                returnIntent.putExtra("consent_action_type", "ACCEPT");
                            } else {
                                successFailureToaster.showDialog(R.string.consent_decline_success);
                                returnIntent.putExtra("consent_action_type", "REJECT");
                            }
                            setResult(Activity.RESULT_OK, returnIntent);
                            onBackPressed();
                            // Cleared so a PIN typed later is not taken as a repeat of this one.
                            otpValue = "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A reply without a message key takes the branch chosen by innerRequest: a
                        // normal launch stores the event id or goes to login, and an inner request
                        // just reports the action and goes back.
                        dismissOTPinputDialog();
                        if (innerRequest.isEmpty()) {
                            if (RequestCode == APPROVE_CONSENT) {
                                // Stores the first pending consent's event id and the session id
                                // as the first two values, with the other two left empty.
                                sharedPrefs.insertAccountNumbers(pendingConsents.get(0).getEventId(), sessionId, "", "");
                                // registerSharedPreference stored the DIRECT_CONSENT extra through
                                // insertIsDirectConsent. The flag is cleared before finishing so
                                // later consents do not take this branch.
                                if (sharedPrefs.getIsDirectConsent().equals(DIRECT_CONSENT)) {
                                    sharedPrefs.insertIsDirectConsent("");
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra(CONSENT_ID, sharedPrefs.getAccountOne());
                                    returnIntent.putExtra(SESSION_ID, sharedPrefs.getAccountTwo());
                                    returnIntent.putExtra("consent_action_type", "ACCEPT");
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                } else {
                                    navigateToLogin();
                                }
                            } else {
                                navigateToLogin();
                            }
                        } else {
                            // An inner request skips the login and direct-consent handling and
                            // only reports which action was taken.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("consent_action_type", RequestCode == APPROVE_CONSENT ? "ACCEPT" : "REJECT");
                            setResult(Activity.RESULT_OK, returnIntent);
                            onBackPressed();
                        }

                    }

                } else if (requestType.equals("API_SEND_OTP")) {
                    // Any status other than true, or a missing status key, does nothing more; the
                    // loader is already closed and no popup opens.
                    if (response.has("status")) {
                        Boolean status = null;
                        try {
                            status = response.getBoolean("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status != null && status) {
                            if (!isPopupOpen){
                                showOtpPopup();
                            }

                        }
                    }
                }

            }

            @Override
            public void notifyError(String requestType, JSONObject error, int RequestCode) {
                progressDialog.dismiss();
                OMError omError = new OMError(error);
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(getString(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType)));
                if (requestType.equals("API_DASHBOARD") || requestType.equals("API_GET_FIUS")) {
                    // Failures while loading replace the whole screen with the unable-to-load
                    // view, so neither button can be pressed.
                    setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.unable_to_load_data);
                } else if (requestType.equalsIgnoreCase("API_APPROVE_CONSENT")) {
                    // Stores the first pending event id captured in setBankAccounts, even when an
                    // inner request matched a different consent.
                    sharedPrefs.insertAccountNumbers(activeApprovedConsentId, sessionId, "", "");
                }

            }
        };
    }

    /**
     * Clears the new-user flag, then opens LoginActivity with CLEAR_TOP and SINGLE_TOP. This
     * reuses a login instance already in the task and removes the activities above it, instead of
     * stacking a new login.
     */
    private void navigateToLogin() {
        sharedPrefs.insertIsNewUserFromMoneyOne("");
        Intent toFirstIntent = new Intent(this, LoginActivity.class);
        toFirstIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        toFirstIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(toFirstIntent);
        finish();
    }

    /**
     * Fills pendingConsents and the account list from the dashboard reply, then shows either the
     * details or the no-data view. A JSONException at any point is only logged, leaving the view
     * as it was.
     */
    private void setBankAccounts(JSONObject response) {
        try {
            // A reply without a consents key is treated as having nothing pending.
            if (!response.has(CONSENTS)) {
                setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.no_info_data_to_display);
                return;
            }
            JSONObject consentsObject = response.getJSONObject(CONSENTS);
            // If the consents object has no pending array, getJSONArray throws, and the catch ends
            // the method.
            JSONArray pendingConsentsArray = consentsObject.getJSONArray(PENDING);
            if (pendingConsentsArray.length() > 0) {
                // Always the first pending eventID, whether or not an inner request later picks
                // another consent; notifyError uses it after a failed approval.
                JSONObject object = pendingConsentsArray.getJSONObject(0);
                activeApprovedConsentId = object.getString(EVENT_ID);
            }
            pendingConsents.clear();
            // A normal launch shows only the first pending consent, whatever else is pending.
            if (innerRequest.isEmpty()) {
                if (pendingConsentsArray.length() > 0) {
                    JSONObject pendingConsentObject = pendingConsentsArray.getJSONObject(0);
                    PendingConsent pendingConsent = new PendingConsent();
                    pendingConsent.setEventId(pendingConsentObject.getString(EVENT_ID));
                    pendingConsent.setTimeStamp(pendingConsentObject.getString(TIME_STAMP));
                    pendingConsent.setEventType(pendingConsentObject.getString(EVENT_TYPE));
                    pendingConsent.setTransactionID(pendingConsentObject.getString(TRANSACTION_ID));
                    pendingConsent.setRefParentEventId(pendingConsentObject.getString(REF_PARENT_EVENT_ID));
                    pendingConsent.setRefLoginSessionId(pendingConsentObject.getString(REF_LOGIN_SESSION_ID));
                    pendingConsent.setRefUserId(pendingConsentObject.getString(REF_USER_ID));
                    pendingConsent.setStatus(pendingConsentObject.getString(STATUS));
                    pendingConsent.setPurposeId(pendingConsentObject.getString(PURPOSE_ID));
                    pendingConsent.setPurposeText(pendingConsentObject.getString(PURPOSE_TEXT));
                    pendingConsent.setPurpose(pendingConsentObject.getString(PURPOSE));
                    pendingConsent.setStartTime(CommonUtils.convertDate(pendingConsentObject.getString(START_TIME), "dd MMM yyyy"));
                    pendingConsent.setExpireTime(CommonUtils.convertDate(pendingConsentObject.getString(EXPIRE_TIME), "dd MMM yyyy"));
                    pendingConsent.setDatarangeFrom(CommonUtils.convertDate(pendingConsentObject.getString(DATARANGE_FROM), "dd MMM yyyy"));
                    pendingConsent.setDatarangeTo(CommonUtils.convertDate(pendingConsentObject.getString(DATARANGE_TO), "dd MMM yyyy"));
                    pendingConsent.setFrequencyUnit(pendingConsentObject.getString(FREQUENCY_UNIT));
                    pendingConsent.setFrequencyValue(pendingConsentObject.getString(FREQUENCY_VALUE));
                    pendingConsent.setConsentTypes(pendingConsentObject.getString(CONSENT_TYPES));
                    pendingConsent.setFiuName(pendingConsentObject.getString(FIU_NAME));
                    pendingConsent.setFiuID(pendingConsentObject.getString(FIU_ID));
                    pendingConsent.setDataLifeValue(pendingConsentObject.getString(DATA_LIFE_VALUE));
                    pendingConsent.setDataLifeUnit(pendingConsentObject.getString(DATA_LIFE_UNIT));
                    pendingConsent.setFetchType(pendingConsentObject.getString(FETCH_TYPE));
                    pendingConsents.add(pendingConsent);

                }
            } else {
                // Every element whose eventID equals consentId is added. Two entries with the same
                // id give two list items, but only index 0 is used later.
                for (int i = 0; i < pendingConsentsArray.length(); i++) {
                    JSONObject pendingConsentObject = pendingConsentsArray.getJSONObject(i);
                    String id = pendingConsentObject.getString(EVENT_ID);
                    if (id.equals(consentId)) {
                        PendingConsent pendingConsent = new PendingConsent();
                        pendingConsent.setEventId(pendingConsentObject.getString(EVENT_ID));
                        pendingConsent.setTimeStamp(pendingConsentObject.getString(TIME_STAMP));
                        pendingConsent.setEventType(pendingConsentObject.getString(EVENT_TYPE));
                        pendingConsent.setTransactionID(pendingConsentObject.getString(TRANSACTION_ID));
                        pendingConsent.setRefParentEventId(pendingConsentObject.getString(REF_PARENT_EVENT_ID));
                        pendingConsent.setRefLoginSessionId(pendingConsentObject.getString(REF_LOGIN_SESSION_ID));
                        pendingConsent.setRefUserId(pendingConsentObject.getString(REF_USER_ID));
                        pendingConsent.setStatus(pendingConsentObject.getString(STATUS));
                        pendingConsent.setPurposeId(pendingConsentObject.getString(PURPOSE_ID));
                        pendingConsent.setPurposeText(pendingConsentObject.getString(PURPOSE_TEXT));
                        pendingConsent.setPurpose(pendingConsentObject.getString(PURPOSE));
                        pendingConsent.setStartTime(CommonUtils.convertDate(pendingConsentObject.getString(START_TIME), "dd MMM yyyy"));
                        pendingConsent.setExpireTime(CommonUtils.convertDate(pendingConsentObject.getString(EXPIRE_TIME), "dd MMM yyyy"));
                        pendingConsent.setDatarangeFrom(CommonUtils.convertDate(pendingConsentObject.getString(DATARANGE_FROM), "dd MMM yyyy"));
                        pendingConsent.setDatarangeTo(CommonUtils.convertDate(pendingConsentObject.getString(DATARANGE_TO), "dd MMM yyyy"));
                        pendingConsent.setFrequencyUnit(pendingConsentObject.getString(FREQUENCY_UNIT));
                        pendingConsent.setFrequencyValue(pendingConsentObject.getString(FREQUENCY_VALUE));
                        pendingConsent.setConsentTypes(pendingConsentObject.getString(CONSENT_TYPES));
                        pendingConsent.setFiuName(pendingConsentObject.getString(FIU_NAME));
                        pendingConsent.setFiuID(pendingConsentObject.getString(FIU_ID));
                        pendingConsent.setDataLifeValue(pendingConsentObject.getString(DATA_LIFE_VALUE));
                        pendingConsent.setDataLifeUnit(pendingConsentObject.getString(DATA_LIFE_UNIT));
                        pendingConsent.setFetchType(pendingConsentObject.getString(FETCH_TYPE));
                        pendingConsents.add(pendingConsent);
                    }
                }
            }

            // The bankAccounts key is required; without it, getJSONArray throws, and neither view
            // is set even if a consent was parsed.
            JSONArray bankAccountsArray = response.getJSONArray(BANK_ACCOUNTS);
            for (int i = 0; i < bankAccountsArray.length(); i++) {
                JSONObject object = bankAccountsArray.getJSONObject(i);
                AllAccountsModel consentBanks = new AllAccountsModel(object);
                boolean isExist = false;
                for (int j = 0; j < list.size(); j++) {
                    // An account whose ref number is already in the list is skipped. For example,
                    // a second dashboard reply with the same two accounts adds nothing.
                    if (list.get(j).getAccountNumber().equals(object.getString(ACCOUNT_REF_NUMBER))) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    list.add(consentBanks);
                }
            }
            if (pendingConsents.size() > 0) {
                setDetailsUI(list);
            } else {
                setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.no_info_data_to_display);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the infographic and hides both the details and the action buttons, so no OTP can be
     * requested from this state.
     */
    private void setNoConsentsView(int imageID, int messageID) {
        noDataLayout.setVisibility(View.VISIBLE);
        consentActionsLayout.setVisibility(View.GONE);
        consentDetailsLayout.setVisibility(View.GONE);
        noDataLayout.setInfographicAndMessage(imageID, messageID);
    }

    /**
     * Resets otpValue so the first PIN typed in the new popup always differs from it and is sent.
     */
    private void showOtpPopup() {
        dialog = Popup.newInstance(R.layout.popup_consent_pin);
        isPopupOpen = true;
        otpValue = "";
        dialog.show(getSupportFragmentManager(), "New Request Activity");
    }

    /**
     * Non-cancelable, so the loader stays until a volley callback dismisses it.
     */
    private void showLoader() {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Opens the bank list on top of this screen without finishing it. The stored FROM_CONSENT flag
     * mirrors whether the MoneyOne status flag is set.
     */
    public void addAccount() {
        if (sharedPrefs.getFromMoneyoneStatus().equals(FROM_MONEYONE)) {
            sharedPrefs.insertFromConsentStatus(FROM_CONSENT);
        } else {
            sharedPrefs.insertFromConsentStatus("");
        }
        Intent intent = new Intent(this, BanksListActivity.class);
        startActivity(intent);
    }

    /**
     * Posts only when the MoneyOne status flag is set or an inner request is active; otherwise a
     * completed PIN sends nothing. Approve and decline use the same endpoint, and the request code
     * tells them apart in the reply.
     */
    public void verifyConsentPin() {
        if (sharedPrefs.getFromMoneyoneStatus().equals(FROM_MONEYONE) || !innerRequest.isEmpty()) {
            if (isApproveClicked) {
                showLoader();
                mVolleyService.postDataVolleyWithSession("API_APPROVE_CONSENT", Constants.API_APPROVE_CONSENT, objectForConsentApprove(), sessionId, APPROVE_CONSENT);
            } else {
                showLoader();
                mVolleyService.postDataVolleyWithSession("API_APPROVE_CONSENT", Constants.API_APPROVE_CONSENT, declineConsent(), sessionId, DECLINE_CONSENT);
            }

        }

    }

    /**
     * Does nothing if no popup was ever created. Otherwise it also clears the stored PIN and the
     * open flag, so a later OTP reply can open a new popup.
     */
    private void dismissOTPinputDialog() {
        if (dialog != null) {
            dialog.dismiss();
            otpValue = "";
            isPopupOpen = false;
        }
    }

    /**
     * Builds the approval body from pendingConsents index 0 and the adapter's static
     * selectedAccountsList. The dates sent are the "dd MMM yyyy" strings produced in
     * setBankAccounts, not the raw server values.
     */
    private JSONObject objectForConsentApprove() {
        JSONObject object = new JSONObject();
        JSONObject fiDataRangeObject = new JSONObject();
        JSONObject frequencyObject = new JSONObject();
        JSONArray dataAccessArray = new JSONArray();
        PendingConsent pendingConsent = pendingConsents.get(0);
        JSONArray accountsArray = new JSONArray();

        try {
            // One entry per selected account, each marked accessAllowed true. With nothing in
            // selectedAccountsList, the accounts array is sent empty.
            for (int i = 0; i < NewConsentDetailsBankAdapter.selectedAccountsList.size(); i++) {
                JSONObject accountObject = new JSONObject();
                accountObject.put(USER_ACCOUNT_ID, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getAccountId());
                accountObject.put(USER_ID, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getUserId());
                accountObject.put(FIP_ID, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getFipId());
                accountObject.put(FIP_NAME, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getFipName());
                accountObject.put(FI_TYPE, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getFIType());
                accountObject.put(ACCOUNT_TYPE, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getAccountType());
                accountObject.put(ACCOUNT_REF_NUMBER, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getAccountNumber());
                accountObject.put(MASKED_ACCOUNT_NUMBER, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getMaskedAccountNumber());
                accountObject.put(LINK_REF_NUMBER, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getLinkRefNumber());
                accountObject.put(NICK_NAME, NewConsentDetailsBankAdapter.selectedAccountsList.get(i).getNickName());
                accountObject.put(ACCESS_ALLOWED, true);
                accountsArray.put(accountObject);
            }
            fiDataRangeObject.put(FROM, pendingConsent.getDatarangeFrom());
            fiDataRangeObject.put(TO, pendingConsent.getDatarangeTo());
            frequencyObject.put(UNIT, pendingConsent.getFrequencyUnit());
            frequencyObject.put(VALUE, pendingConsent.getFrequencyValue());
            // Each comma-separated part becomes one array element. For example, "A,B" becomes
            // ["A","B"]; parts are not trimmed.
            if (pendingConsent.getConsentTypes() != null) {
                String[] dataAccessList = pendingConsent.getConsentTypes().split(",");
                for (int j = 0; j < dataAccessList.length; j++) {
                    dataAccessArray.put(dataAccessList[j]);
                }
            }
            object.put(REF_EVENT_ID, pendingConsent.getEventId());
            object.put(OTP, otpValue);
            object.put(CONSENT_TYPES, dataAccessArray);
            object.put(FI_DATA_RANGE, fiDataRangeObject);
            object.put(CONSENT_START, pendingConsent.getStartTime());
            object.put(CONSENT_EXPIRY, pendingConsent.getExpireTime());
            object.put(FREQUENCY, frequencyObject);
            object.put(ACCOUNTS, accountsArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * A decline names only the event and the PIN and sends an empty accounts array.
     */
    private JSONObject declineConsent() {
        JSONObject object = new JSONObject();
        JSONArray accountsArray = new JSONArray();
        try {
            object.put(REF_EVENT_ID, pendingConsents.get(0).getEventId());
            object.put(OTP, otpValue);
            object.put(ACCOUNTS, accountsArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Reads dialog.getLayoutView(), so it depends on showOtpPopup having assigned dialog. The PIN
     * listener set here is the only path to verifyConsentPin.
     */
    @Override
    public void onFragmentCreateView() {
        final View promptView = dialog.getLayoutView();
        TextView infoText = promptView.findViewById(R.id.tv_info_text);
        LinePinField consentPinField = promptView.findViewById(R.id.consent_pin);
        CheckBox togglePinVisibilityCheckbox = promptView.findViewById(R.id.toggle_password);
        TextView resendText = promptView.findViewById(R.id.resend_button);
        TextView headerText = promptView.findViewById(R.id.popup_header);
        String request;
        if (isApproveClicked) {
            request = "approve";
        } else {
            request = "reject";
        }
        // Resend asks for the same OTP type as the original press and does not reopen the popup
        // while isPopupOpen is true.
        resendText.setOnClickListener(
                view -> sendOtp(actionType)
        );
        int headerTextValue = Onemoney.getConsentActionHeaderText(request);
        infoText.setText(R.string.enter_otp);
        // A returned -1 leaves the header as laid out; any other value is a string resource id to
        // show.
        if (headerTextValue != -1) {
            headerText.setText(headerTextValue);
            headerText.setVisibility(View.VISIBLE);
        }
        // Called once at setup so the PIN field starts in the state that matches the checkbox,
        // then again on each checkbox click.
        CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField);
        togglePinVisibilityCheckbox.setOnClickListener(view ->
                CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField));

        // Only a newly entered PIN triggers verification
        consentPinField.setOnTextCompleteListener(
                s -> {
                    if (!s.equals(otpValue)){
                        otpValue = s;
                        verifyConsentPin();
                        return true;
                    }
                    return false;

                }
        );
    }

    @Override
    public void onDismissDialog() {
        isPopupOpen = false;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (v.getId() == R.id.consent_details_scroll_view) {
            if (scrollY > oldScrollY) {
                TranslateAnimation animate = new TranslateAnimation(0, 0, consentActionsLayout.getHeight(), 0);
                animate.setDuration(500);
                animate.setFillAfter(true);
                consentActionsLayout.startAnimation(animate);
            } else if (scrollY < oldScrollY) {
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, consentActionsLayout.getHeight());
                animate.setDuration(500);
                animate.setFillAfter(true);
                consentActionsLayout.startAnimation(animate);
            }
        }
    }


}
