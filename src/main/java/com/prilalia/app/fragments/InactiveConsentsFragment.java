/*
 * Shows the inactive consents that a parent ConsentsFragment pushes in, and runs the OTP step for
 * acting on one of them. Each onConsentsDataChanged refills inactiveList and calls setContent,
 * which shows an error view, the list, or an empty-list view. consentConfirm asks the server for
 * an OTP. A successful send-OTP response opens a PIN popup, and the completed PIN is forwarded to
 * the parent together with the stored consent and request. The fields consent, request,
 * actionType, otp and isPopupOpen carry state across these asynchronous steps, and the parent
 * closes the popup through onAPIStatusUpdate.
 */
package com.prilalia.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.prilalia.app.model.OMError;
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

public class InactiveConsentsFragment extends Fragment implements Popup.OnFragmentInteractionListener, ActiveConsentsData {

    /**
     * Key read from the send-OTP response to decide whether the OTP was sent.
     */
    public static final String STATUS = "status";
    NoDataLayout noDataLayout;
    /**
     * Cleared and refilled in place rather than replaced, so the same instance is handed to every
     * adapter that setContent builds.
     */
    ArrayList<ConsentHistory> inactiveList = new ArrayList<>();
    /**
     * Starts empty, so consentConfirm shows the link-account message until the parent supplies
     * accounts.
     */
    JSONArray linkedAccounts = new JSONArray();
    RecyclerView inactiveConsentsList;
    SharedPrefs sharedPrefs;
    ProgressDialog progressDialog;
    Context context;
    ConsentsAdapter allConsentsAdapter;
    String sessionId;
    /**
     * Reset to an empty string each time the popup opens, and compared against the PIN field so a
     * repeated completion with the same text is ignored.
     */
    String otp;
    String request;
    Popup dialog;
    /**
     * Stops a second popup from opening when a resend succeeds while the first popup is still
     * showing.
     */
    Boolean isPopupOpen = false;
    ConsentHistory consent;
    String actionType;
    SuccessFailureToaster successFailureToaster;
    /**
     * Set only by the three-argument onConsentsDataChanged; the two-argument overload leaves the
     * previous value in place.
     */
    Boolean isError = false;
    VolleyService mVolleyService;
    VolleyResult mResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Context and session token are read here, before initViews and the Volley setup that
        // depend on them.
        View view = inflater.inflate(R.layout.fragment_inactive_consents, container, false);
        context = getActivity();
        sharedPrefs = new SharedPrefs(context);
        sessionId = sharedPrefs.getSessionToken();
        initViews(view);
        initializeVolleyService();
        setContent();
        return view;
    }

    /**
     * Function to set content to the views
     */
    private void setContent() {
        try {
            // An error only replaces the list when there is nothing to show: isError true with 3
            // consents still renders the list, while isError true with 0 consents shows the
            // unable-to-load view.
            if (isError && (inactiveList == null || inactiveList.size() == 0)) {
                setNoConsentsView(R.drawable.ic_no_inactive_consents_infographic,
                        R.string.unable_to_load_data);
            } else if (inactiveList.size() > 0) {
                setLayoutManager(inactiveConsentsList);
                noDataLayout.setVisibility(View.GONE);
                // A fresh adapter is built on every refresh over the shared inactiveList; null is
                // passed for its third argument.
                allConsentsAdapter = new ConsentsAdapter(context, inactiveList, null,
                        this, "INACTIVE");
                inactiveConsentsList.setAdapter(allConsentsAdapter);
            } else {
                setNoConsentsView(R.drawable.ic_no_inactive_consents_infographic,
                        R.string.no_inactive_consents_to_list);
            }
        } catch (Exception e) {
            // Any failure while binding views is only printed, leaving whatever the screen showed
            // before.
            e.printStackTrace();
        }
    }

    /**
     * Functin to initialize all views
     * @param view
     */
    private void initViews(View view) {
        progressDialog = new ProgressDialog(context);
        noDataLayout = view.findViewById(R.id.inactive_consents_no_data_layout);
        inactiveConsentsList = view.findViewById(R.id.inactive_consents_list);
        // The layout manager is set here once and again whenever setContent shows a non-empty
        // list.
        setLayoutManager(inactiveConsentsList);
    }

    /**
     * Function to set no data layout view
     * @param imageId
     * @param messageId
     */
    private void setNoConsentsView(int imageId, int messageId) {
        noDataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setInfographicAndMessage(imageId, messageId);
        // Removing the adapter keeps stale rows from remaining under the empty-state view.
        inactiveConsentsList.setAdapter(null);
    }

    /**
     * Function to initialize Volley Service and its call back
     */
    private void initializeVolleyService() {

        // The callback must exist before VolleyService is constructed, because it is passed to the
        // constructor; reversing these lines would hand over a null callback.
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, context);
    }

    /**
     * Function to show loader
     */
    private void showLoader() {
        progressDialog.setMessage(getString(R.string.please_wait));
        // The loader cannot be cancelled by the user; notifySuccess and notifyError both dismiss
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Function to set the layout manager
     * @param recycler
     */
    public void setLayoutManager(RecyclerView recycler) {
        if (recycler != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);
        }
    }

    /**
     * Function to initialize the Volley call back
     */
    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject jsonObject, int requestCode) {
                // The loader is dismissed before the request type is checked, so any successful
                // response closes it.
                progressDialog.dismiss();
                // handle success
                switch (requestType) {
                    case "API_SEND_OTP": {
                        // The popup opens only when the response has a status that parses as true.
                        // A missing key or an unparsable value leaves status null and nothing
                        // happens. On a resend, isPopupOpen is already true, so no second popup
                        // opens.
                        if (jsonObject.has(STATUS)) {
                            Boolean status = null;
                            try {
                                status = jsonObject.getBoolean(STATUS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (null != status) {
                                if (status) {
                                    if (!isPopupOpen) {
                                        showOtpPopup();
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                progressDialog.dismiss();
                // Every request type falls to the default branch, which shows a failure toast
                // whose text is chosen from the server error code and the request type.
                OMError OMError = new OMError(error);
                switch (requestType) {
                    default: {
                        successFailureToaster = new SuccessFailureToaster(getContext(), "failure");
                        successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(OMError.getErrorCode(), requestType));
                        break;
                    }
                }
            }
        };
    }

    /**
     * Function to call Send OTP api
     * @param actionType
     */
    private void sendOtp(String actionType) {
        showLoader();
        // The body comes from Onemoney.getOtpObject for the action. The session token captured in
        // onCreateView is sent with request code 0.
        JSONObject omSendOTPBody = Onemoney.getOtpObject(actionType);
        mVolleyService.postDataVolleyWithSession("API_SEND_OTP", Constants.API_SEND_OTP, omSendOTPBody, sessionId, 0);
    }

    /**
     * Function to open OTP popup
     */
    private void showOtpPopup() {
        dialog = Popup.newInstance(R.layout.popup_consent_pin, true);
        // The flag is set and otp is cleared before showing, so a new popup accepts any PIN,
        // including one equal to the last.
        isPopupOpen = true;
        otp = "";
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Function to call the send OTP api or show the error message View
     * @param consent
     * @param request
     * @param actionType
     */
    public void consentConfirm(ConsentHistory consent, String request, String actionType) {
        // Without linked accounts no OTP is requested and the stored consent, request and
        // actionType keep their previous values.
        if (linkedAccounts == null || linkedAccounts.length() == 0) {
            successFailureToaster = new SuccessFailureToaster(context, "failure");
            successFailureToaster.showDialog(R.string.link_account_to_accept_consent);
        } else {
            sendOtp(actionType);
            // These are kept for the popup's header, its resend button and the forwarding in
            // handlePopupClick.
            this.consent = consent;
            this.request = request;
            this.actionType = actionType;
        }
    }

    /**
     * Function is called when the dialog fragment view is loaded
     */
    @Override
    public void onFragmentCreateView() {
        View promptView = dialog.getLayoutView();
        TextView infoText = promptView.findViewById(R.id.tv_info_text);
        TextView headerText = promptView.findViewById(R.id.popup_header);
        LinePinField consentPinField = promptView.findViewById(R.id.consent_pin);
        TextView resendButton = promptView.findViewById(R.id.resend_button);
        CheckBox togglePassword = promptView.findViewById(R.id.toggle_password);

        // A value of -1 means no header text applies; the header then keeps its layout default.
        final int headerTextValue = Onemoney.getConsentActionHeaderText(request);
        infoText.setText(R.string.enter_otp);
        if (headerTextValue != -1) {
            headerText.setText(headerTextValue);
            headerText.setVisibility(View.VISIBLE);
        }

        // Resend reuses the saved actionType; the open popup is kept because isPopupOpen is still
        // true.
        resendButton.setOnClickListener(v -> sendOtp(actionType));

        // Applies the current checkbox state once before any click, so the field starts matching
        // the toggle.
        CommonService.togglePinVisibility(togglePassword, consentPinField);
        togglePassword.setOnClickListener(view -> CommonService.togglePinVisibility
                (togglePassword, consentPinField));

        consentPinField.setOnTextCompleteListener(text -> {
            // Example: with otp empty, completing 123456 stores it, hides the keyboard and
            // forwards it, returning true. Completing 123456 again returns false and nothing is
            // sent.
            if (!otp.equals(text)) {
                otp = text;
                CommonUtils.hideSoftKeyboard(context, consentPinField);
                handlePopupClick(consent, request);
                return true;
            }
            return false;
        });
    }

    @Override
    public void onDismissDialog() {
        // Clearing the flag lets the next successful send-OTP response open a new popup.
        isPopupOpen = false;
    }

    /**
     * Function called once the OTP is entered, forwards the request to the parent
     * ConsentsFragment on the basis of request
     * @param consent
     * @param request
     */
    public void handlePopupClick(ConsentHistory consent, String request) {
        // Only inactive_revoke and resume reach the parent; any other request is logged and
        // dropped. The cast requires the parent fragment to be a ConsentsFragment.
        switch (request) {
            case "inactive_revoke":
            case "resume":
                ((ConsentsFragment) getParentFragment()).handlePopupClick(consent, request, otp);
                break;
            default:
                Log.d("request", "Default -> Do Nothing");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Function from ActiveConsentsData interface to set the data attained from server call in ConsentsFragment
     * @param consentsList
     * @param linkedAccounts
     */
    @Override
    public void onConsentsDataChanged(ArrayList<ConsentHistory> consentsList, JSONArray linkedAccounts) {
        // Replaces the list contents without touching isError.
        inactiveList.clear();
        inactiveList.addAll(consentsList);
        this.linkedAccounts = linkedAccounts;
        setContent();
    }

    /**
     * Function from ActiveConsentsData interface to set the data attained from server call in ConsentsFragment
     * @param consentsList
     * @param linkedAccounts
     */
    @Override
    public void onConsentsDataChanged(ArrayList<ConsentHistory> consentsList, JSONArray linkedAccounts, Boolean isError) {
        // Same as the two-argument version but also records whether the parent's load failed,
        // which setContent uses to pick the error view.
        inactiveList.clear();
        inactiveList.addAll(consentsList);
        this.linkedAccounts = linkedAccounts;
        this.isError = isError;
        setContent();
    }

    /**
     * When the API call is completed in the ConsentsFragment dismiss the open dialog
     */
    public void onAPIStatusUpdate() {
        // Nothing is dismissed if no popup has been created yet; after dismissal the reference is
        // kept.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
