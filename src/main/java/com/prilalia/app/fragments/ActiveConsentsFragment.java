/*
 * Shows the active consents that a parent ConsentsFragment pushes in through
 * onConsentsDataChanged, and runs the OTP-confirmed actions on them. A call to consentConfirm
 * stores the chosen consent, request and action type and asks the server to send an OTP. A
 * successful API_SEND_OTP reply opens a PIN popup, and onFragmentCreateView wires that popup's
 * views. A completed PIN goes through handlePopupClick, which either posts an approve, reject or
 * data-request call here or hands pause and revoke to the parent. Every reply dismisses the shared
 * loader, and success replies toast and ask the parent to reload, which feeds a fresh list back
 * through onConsentsDataChanged.
 */
package com.prilalia.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.ConsentsAdapter;
import com.prilalia.app.component.NoDataLayout;
import com.prilalia.app.component.Popup;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.interfaces.ActiveConsentsData;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveConsentsFragment extends Fragment implements Popup.OnFragmentInteractionListener, ActiveConsentsData {

    /**
     * Key names for the JSON request bodies built by the objectFor and declineConsent methods
     * below.
     */
    public static final String REF_EVENT_ID = "refEventId";
    public static final String ACCOUNTS = "accounts";
    public static final String OTP = "OTP";
    public static final String OTPREF_NUMBER = "otprefNumber";
    public static final String OTP_VALUE = "otpValue";
    public static final String ACCEPT = "accept";
    public static final String REJECT = "reject";
    public static final String VALUE = "value";
    public static final String UNIT = "unit";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String STATUS = "status";
    // Logic constants
    public static final int APPROVE_CONSENT = 234;
    /**
     * Passed as the last argument of postDataVolleyWithSession and checked against statusCode in
     * notifySuccess to choose the approve or decline message, so the two values must stay
     * different.
     */
    public static final int REJECT_CONSENT = 123;
    // Layout
    NoDataLayout noDataLayout;
    // Views
    RecyclerView activeConsentsList;
    // Adapters
    ConsentsAdapter allConsentsAdapter;
    // Lists
    ArrayList<ConsentHistory> consentsList = new ArrayList<>();


    Context context;
    SharedPrefs sharedPrefs;
    ProgressDialog progressDialog;
    SuccessFailureToaster successFailureToaster;
    VolleyResult mResultCallback;
    Popup dialog;
    /**
     * Starts empty, so consentConfirm refuses every action until the parent supplies accounts; the
     * same array is sent as the accounts of an approval.
     */
    JSONArray linkedAccounts = new JSONArray();
    ConsentHistory consent;
    String request, actionType;
    ConsentsFragment consentsFragment;
    /**
     * Holds the last completed PIN entry; the completion listener compares against it to ignore a
     * repeat of the same text.
     */
    String otp;
    /**
     * isPopupOpen stops a successful OTP resend from stacking a second popup and is cleared in
     * onDismissDialog; isError is changed only by the three-argument onConsentsDataChanged.
     */
    Boolean isPopupOpen = false, isError = false;
    String sessionId;
    VolleyService mVolleyService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_active_consents, container, false);
        // Getting shared preference
        context = getActivity();
        sharedPrefs = new SharedPrefs(context);
        // Read once per view creation and reused as the session for every request this fragment
        // sends.
        sessionId = sharedPrefs.getSessionToken();
        // Initialize the views
        initViews(v);
        // Configure initial content
        setContent();
        // Initialize volley service
        initializeVolleyService();
        return v;
    }

    private void setContent() {
        // The failure message wins only when nothing is held; for example, isError true with three
        // cached consents still lists the three.
        if (isError && (consentsList == null || consentsList.size() == 0)) {
            setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.unable_to_load_data);
            return;
        }
        if (consentsList.size() > 0) {
            // Each refresh builds a new adapter over the same consentsList instance rather than
            // notifying the old one.
            setLayoutManager(activeConsentsList);
            noDataLayout.setVisibility(View.GONE);
            allConsentsAdapter = new ConsentsAdapter(context, consentsList, this, null, "ACTIVE");
            activeConsentsList.setAdapter(allConsentsAdapter);
        } else {
            setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.no_active_consents_to_list);
        }
    }

    private void setNoConsentsView(int icNoActiveConsentsInfographic, int noActiveConsentsToList) {
        noDataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setInfographicAndMessage(icNoActiveConsentsInfographic, noActiveConsentsToList);
        // Clearing the adapter keeps stale rows from an earlier list from sitting under the
        // message.
        activeConsentsList.setAdapter(null);
    }

    private void initViews(View v) {
        // Initialize progress dialog
        progressDialog = new ProgressDialog(context);
        // Initialize views
        activeConsentsList = v.findViewById(R.id.active_consents_list);
        setLayoutManager(activeConsentsList);
        noDataLayout = v.findViewById(R.id.active_consents_no_data_layout);
        noDataLayout.setVisibility(View.GONE);
    }

    public void setLayoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void initializeVolleyService() {
        // The callback has to exist first because it is handed to the VolleyService constructor on
        // the next line.
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, context);
    }

    private void showLoader() {
        progressDialog.setMessage(getString(R.string.please_wait));
        // Back cannot close it; only notifySuccess and notifyError dismiss it, so every request
        // that shows it must end in one of them.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {

            @Override
            public void notifySuccess(String requestType, JSONObject response, int statusCode) {
                // Dismissed before branching so the non-cancelable loader never outlives a
                // response, whichever request it belongs to. A reply that arrives after the tab
                // has left its screen has nothing more to show.
                progressDialog.dismiss();
                if (!isAdded()) return;

                // The requestType tags match the first argument passed to
                // postDataVolleyWithSession in sendOtp and handlePopupClick.
                if (requestType.equals("API_APPROVE_CONSENT")) {
                    // Toast Successful
                    successFailureToaster = new SuccessFailureToaster(context, "success");
                    // statusCode is compared with the code sent with the request: APPROVE_CONSENT
                    // gives the approve text, and any other value, such as REJECT_CONSENT, gives
                    // the decline text.
                    if (statusCode == APPROVE_CONSENT) {
                        successFailureToaster.showDialog(R.string.consent_approve_success);
                    } else {
                        successFailureToaster.showDialog(R.string.consent_decline_success);
                    }
                    // Reload the consents in the parent fragment
                    ((ConsentsFragment) getParentFragment()).getData();
                } else if (requestType.equals("API_VALIDATE_REQUEST_OTP")) {
                    // Toast Successful
                    successFailureToaster = new SuccessFailureToaster(context, "success");
                    try {
                        if (statusCode == APPROVE_CONSENT) {
                            successFailureToaster.showDialog(getString(R.string.data_request_approved));
                        } else {
                            successFailureToaster.showDialog(getString(R.string.data_request_declined));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reload the consents in the parent fragment
                    ((ConsentsFragment) getParentFragment()).getData();
                } else if (requestType.equals("API_SEND_OTP")) {
                    // The popup opens only for status true; a missing key, false, or a value that
                    // getBoolean rejects leaves nothing shown beyond the dismissed loader.
                    if (response.has(STATUS)) {
                        Boolean status = null;
                        try {
                            status = response.getBoolean(STATUS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status != null && status) {
                            // When the popup is already open this reply came from Resend, so only
                            // the new OTP is needed.
                            if (!isPopupOpen) {
                                showOtpPopup();
                            }
                        }
                    }
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int statusCode) {
                // Errors for all request types go to the parent, tagged with requestType so it can
                // tell them apart.
                progressDialog.dismiss();
                if (!isAdded()) return;
                ((ConsentsFragment) getParentFragment()).handleErrorMessage(error, requestType);
            }
        };
    }

    private void sendOtp(String actionType) {
        showLoader();
        // The last argument is 0 because this call needs neither the approve nor the reject code.
        mVolleyService.postDataVolleyWithSession("API_SEND_OTP", Constants.API_SEND_OTP, Onemoney.getOtpObject(actionType), sessionId, 0);
    }

    private void showOtpPopup() {
        dialog = Popup.newInstance(R.layout.popup_consent_pin, true);
        isPopupOpen = true;
        // Resetting lets the completion listener accept any code in the new popup, including one
        // equal to the previous attempt.
        otp = "";
        dialog.show(getChildFragmentManager(), "");
    }

    public void consentConfirm(ConsentHistory consent, String request, String actionType) {
        // With no linked accounts no OTP is sent and the failure toast is shown, whatever the
        // request type, even a reject.
        if (linkedAccounts != null && linkedAccounts.length() != 0) {
            sendOtp(actionType);
            // The request fields are stored here for onFragmentCreateView and handlePopupClick,
            // which run only after the OTP reply arrives.
            this.consent = consent;
            this.request = request;
            this.actionType = actionType;
        } else {
            successFailureToaster = new SuccessFailureToaster(context, "failure");
            successFailureToaster.showDialog(R.string.link_account_to_accept_consent);
        }
    }

    @Override
    public void onFragmentCreateView() {
        // Views of dialog
        View promptView = dialog.getLayoutView();
        // Looks up the popup's child views; it relies on dialog having been created by
        // showOtpPopup.
        TextView infoText = promptView.findViewById(R.id.tv_info_text);
        TextView headerText = promptView.findViewById(R.id.popup_header);
        TextView resendText = promptView.findViewById(R.id.resend_button);
        LinePinField consentPinField = promptView.findViewById(R.id.consent_pin);
        CheckBox togglePinVisibilityCheckbox = promptView.findViewById(R.id.toggle_password);
        // Getting header text for different cases
        int headerTextValue = Onemoney.getConsentActionHeaderText(request);
        // Handlng info text for different cases
        if (request.equalsIgnoreCase("data_request_approve") || request.equalsIgnoreCase("data_request_reject")) {
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(R.string.enter_otp);
        }
        // Setting header text
        if (headerTextValue != -1) {
            headerText.setText(headerTextValue);
            headerText.setVisibility(View.VISIBLE);
        }
        // Handling listeners
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend reuses the stored actionType; its success reply does not reopen the popup
                // because isPopupOpen is still true.
                sendOtp(actionType);
            }
        });
        // Called once before any click so the PIN field starts in the state that matches the
        // checkbox.
        CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField);
        togglePinVisibilityCheckbox.setOnClickListener(view -> {
            CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField);
        });
        consentPinField.setOnTextCompleteListener(enteredText -> {
            // The same text is ignored; after a failed attempt, retyping an identical code sends
            // nothing until a new popup resets otp.
            if (!otp.equals(enteredText)) {
                otp = enteredText;
                CommonUtils.hideSoftKeyboard(context, consentPinField);
                handlePopupClick(consent, request);
                return true;
            }
            return false;
        });
    }

    @Override
    public void onDismissDialog() {
        isPopupOpen = false;
    }

    /**
     * Maps the request string to an action number and then dispatches; an unknown request maps to
     * -1, matches no case, and sends nothing or shows no loader.
     */
    public void handlePopupClick(ConsentHistory consent, String request) {
        int action;
        switch (request) {
            case "approve":
                action = 0;
                break;
            case "reject":
                action = 1;
                break;
            case "pause":
                action = 2;
                break;
            case "active_revoke":
                action = 3;
                break;
            case "data_request_approve":
                action = 4;
                break;
            case "data_request_reject":
                action = 5;
                break;
            default:
                action = -1;
        }
        switch (action) {
            case 0:
                showLoader();
                // Approval and rejection share an endpoint and tag, differing in body (linked
                // accounts vs an empty array) and the trailing code.
                mVolleyService.postDataVolleyWithSession("API_APPROVE_CONSENT", Constants.API_APPROVE_CONSENT, objectForConsentApprove(consent), sessionId, APPROVE_CONSENT);
                break;
            case 1:
                showLoader();
                mVolleyService.postDataVolleyWithSession("API_APPROVE_CONSENT", Constants.API_APPROVE_CONSENT, declineConsent(consent), sessionId, REJECT_CONSENT);
                break;
            case 2:
            // Pause and revoke are not sent here; the parent performs them with the entered otp.
            case 3:
                ((ConsentsFragment) getParentFragment()).handlePopupClick(consent, request, otp);
                break;
            case 4:
                showLoader();
                mVolleyService.postDataVolleyWithSession("API_VALIDATE_REQUEST_OTP", Constants.API_VALIDATE_REQUEST_OTP, objectForOtpValidation(consent, ACCEPT), sessionId, APPROVE_CONSENT);
                break;
            case 5:
                // Clearing otp first means this body carries an empty otpValue, e.g. otprefNumber,
                // status "reject", otpValue "".
                otp = "";
                showLoader();
                mVolleyService.postDataVolleyWithSession("API_VALIDATE_REQUEST_OTP", Constants.API_VALIDATE_REQUEST_OTP, objectForOtpValidation(consent, REJECT), sessionId, REJECT_CONSENT);
        }
    }

    private JSONObject objectForOtpValidation(ConsentHistory consent, String status) {
        JSONObject objectForValidation = new JSONObject();
        try {
            objectForValidation.put(OTPREF_NUMBER, consent.getOtpRefNumber());
            // An empty status leaves the key out; the callers here pass ACCEPT or REJECT.
            if (!status.equals("")) {
                objectForValidation.put(STATUS, status);
            }
            // A null otp leaves otpValue out rather than putting a null value.
            if (otp != null) {
                objectForValidation.put(OTP_VALUE, otp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectForValidation;
    }

    private JSONObject objectForConsentApprove(ConsentHistory consent) {
        JSONObject approveConsentObject = new JSONObject();
        JSONObject fiDataRangeObject = new JSONObject();
        JSONObject frequencyObject = new JSONObject();
        JSONArray consentTypeArray = new JSONArray();
        try {
            fiDataRangeObject.put(FROM, consent.getDatarangeFrom());
            fiDataRangeObject.put(TO, consent.getDatarangeTo());

            frequencyObject.put(UNIT, consent.getFrequencyUnit());
            frequencyObject.put(VALUE, consent.getFrequencyValue());
            // Splitting the comma separated consent types
            if (consent.getConsentTypes() != null) {
                String[] dataAccessList = consent.getConsentTypes().split(",");
                for (int i = 0; i < dataAccessList.length; i++) {
                    consentTypeArray.put(dataAccessList[i]);
                }
            }

            // The approval body holds the event id, the entered OTP and the linked-accounts array.
            approveConsentObject.put(REF_EVENT_ID, consent.getEventID());
            approveConsentObject.put(OTP, otp);
            approveConsentObject.put(ACCOUNTS, linkedAccounts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return approveConsentObject;
    }

    private JSONObject declineConsent(ConsentHistory consent) {
        JSONObject rejectConsentObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            rejectConsentObject.put(REF_EVENT_ID, consent.getEventID());
            rejectConsentObject.put(OTP, otp);
            // A rejection sends the same keys with an empty accounts array.
            rejectConsentObject.put(ACCOUNTS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rejectConsentObject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConsentsDataChanged(ArrayList<ConsentHistory> consentsList, JSONArray linkedAccounts) {
        // Clearing and refilling keeps the same list instance that the adapter was built over;
        // this overload leaves isError as it was.
        this.consentsList.clear();
        this.consentsList.addAll(consentsList);
        this.linkedAccounts = linkedAccounts;
        setContent();
    }

    @Override
    public void onConsentsDataChanged(ArrayList<ConsentHistory> consentList, JSONArray linkedAccounts, Boolean isError) {
        consentsList.clear();
        consentsList.addAll(consentList);
        this.linkedAccounts = linkedAccounts;
        // The flag stays set for later two-argument updates until another three-argument call
        // changes it.
        this.isError = isError;
        setContent();
    }

    public void onAPIStatusUpdate(boolean isApprove) {
        // dialog is non-null only after showOtpPopup has run at least once.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
