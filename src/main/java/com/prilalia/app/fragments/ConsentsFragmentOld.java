/*
 * Shows the user's consents from a session-authenticated dashboard call and sends the
 * PIN-confirmed action the user picks for one of them. The dashboard reply is split into two
 * lists: pending, active and paused consents go in the main list, and revoked and inactive ones go
 * in a collapsible section below it. consentConfirm stores the chosen consent and action in
 * fields, then opens a PIN popup. When the PIN is complete, handlePopupClick posts the matching
 * request. One shared callback handles every reply by its request tag: it shows a toast and, on
 * success, reloads the dashboard.
 */
package com.prilalia.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.ConsentsRecyclerAdapter;
import com.prilalia.app.component.Popup;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consents Landing screen,
 * from this screen users can take actions on consents such as APPROVE, REJECT
 * and also can take actions on active consents like PAUSE, RESUME, REVOKE
 */
public class ConsentsFragmentOld extends Fragment implements Popup.OnFragmentInteractionListener {

    /**
     * Built in initVolleyCallBack and handed to mVolleyService, so every request this screen sends
     * reports back through it.
     */
    VolleyResult mResultCallback;
    VolleyService mVolleyService;
    RecyclerView allConsentsRecycler, inActiveConsentsRecycler;
    Context context;
    SharedPrefs sharedPrefs;
    SuccessFailureToaster successFailureToaster;
    /**
     * consentPin and request hold the PIN and action name between consentConfirm, the popup
     * callbacks and the request builders.
     */
    String sessionId, consentPin, request;
    ProgressDialog progressDialog;
    TextView noConsentsAvailableTextview;
    /**
     * Both lists are cleared and refilled on every dashboard reply; the adapters keep references
     * to these same list objects.
     */
    ArrayList<ConsentHistory> consentsList = new ArrayList<>(), inactiveList = new ArrayList<>();
    /**
     * Bank accounts from the last dashboard reply. An empty array blocks consent actions in
     * consentConfirm and is sent as the accounts of an approval.
     */
    JSONArray linkedAccounts = new JSONArray();
    /**
     * Consent chosen in consentConfirm, used when the PIN completes.
     */
    ConsentHistory consent;
    LinearLayout inactiveConsentsSection;
    RelativeLayout inactiveConsentsHeader;
    Popup dialog;
    ImageView expandCollapseIcon;
    /**
     * True while the inactive list is shown. It starts false, and setConsentData forces it to true
     * when the main list is empty.
     */
    boolean isInactiveExpanded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consent, container, false);
        context = getActivity();
        sharedPrefs = new SharedPrefs(context);
        // Read once per view creation and sent with every request from this screen.
        sessionId = sharedPrefs.getSessionToken();
        initViews(v);
        // Must run before onResume, which calls getData and so needs mVolleyService.
        initializeVolleyService();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the lists also refresh after returning from another screen.
        getData();
    }

    private void initViews(View v) {
        progressDialog = new ProgressDialog(context);
        noConsentsAvailableTextview = v.findViewById(R.id.tv_id_no_consents);
        allConsentsRecycler = v.findViewById(R.id.rv_id_consent_list);
        inActiveConsentsRecycler = v.findViewById(R.id.rv_id_inactive_consent_list);
        setLayoutManager(allConsentsRecycler);
        setLayoutManager(inActiveConsentsRecycler);
        inactiveConsentsSection = v.findViewById(R.id.inactive_consents_section);
        expandCollapseIcon = v.findViewById(R.id.expand_collapse_icon);
        inactiveConsentsHeader = v.findViewById(R.id.inactive_consents_header);
        // Toggles the inactive list. The flag is flipped after the branch, so the branch tests the
        // state before the click.
        inactiveConsentsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInactiveExpanded) {
                    expandCollapseIcon.setImageResource(R.drawable.ic_plus_icon);
                    inActiveConsentsRecycler.setVisibility(View.GONE);
                } else {
                    showInactiveConsents();
                }
                isInactiveExpanded = !isInactiveExpanded;
            }
        });
        // Stays hidden until setConsentData finds both lists empty.
        noConsentsAvailableTextview.setVisibility(View.GONE);
    }


    /**
     * this method sets for RecyclerView LayoutManager.
     *
     * @param recyclerView pass recyclerview
     */
    public void setLayoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A fixed size tells the RecyclerView that adapter changes do not resize the view itself.
        recyclerView.setHasFixedSize(true);
    }


    // ================ VOLLEY FUNCTIONALITY (START)================
    /**
     * Intialize Volley related services.
     */
    private void initializeVolleyService() {
        // The callback must exist before VolleyService is built, because it is passed in at
        // construction.
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, context);
    }

    /**
     * shows progress dialog
     */

    private void showLoader() {
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot act on a stale list while a request runs. Only the
        // callback's dismiss closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * calls dashboard api and show consent data
     */

    private void getData() {
        showLoader();
        // The "GETCALL" tag is what notifySuccess matches to route the reply to setConsentData.
        mVolleyService.getDataVolleyWithSession("GETCALL", Constants.API_DASHBOARD, sessionId, 0);
    }

    /**
     * response for volley service api, this method called after completing api call
     */
    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                // The loader is closed before branching. A success that refetches shows it again
                // through getData. A reply that arrives after the fragment left its screen has
                // nothing more to show.
                progressDialog.dismiss();
                if (!isAdded()) return;
                //GET DASHBOARD
                if (requestType.equals("GETCALL")) {
                    setConsentData(response);
                }
                //APPROVE CONSENT CONFIRM
                if (requestType.equals("POSTCALL_APPROVE_CONSENT")) {
                    // The server reports a failed action inside a successful reply through an
                    // errMessage field, so success is decided by that field's absence.
                    if (response.has("errMessage")) {
                        handleConsentConfirmErrorMessage(response);
                    } else {
                        successFailureToaster = new SuccessFailureToaster(context, "success");
                        successFailureToaster.showDialog(R.string.consent_approve_success);
                        // Reloads so the acted-on consent moves to its new list.
                        getData();
                    }
                }
                //DECLINE CONSENT CONFIRM
                if (requestType.equals("POSTCALL_DECLINE_CONSENT")) {
                    if (response.has("errMessage")) {
                        handleConsentConfirmErrorMessage(response);
                    } else {
                        successFailureToaster = new SuccessFailureToaster(context, "success");
                        successFailureToaster.showDialog(R.string.consent_decline_success);
                        getData();
                    }
                }
                //CONSENT UPDATE STATUS
                if (requestType.equals("POST_CONSENT_UPDATE")) {
                    if (response.has("errMessage")) {
                        handleConsentConfirmErrorMessage(response);
                    } else {
                        successFailureToaster = new SuccessFailureToaster(context, "success");
                        successFailureToaster.showDialog(R.string.consent_update_success);
                        getData();
                    }
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                // Any transport or server error on any request ends in the same generic message;
                // requestType and error are not inspected.
                progressDialog.dismiss();
                if (!isAdded()) return;
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(R.string.something_went_wrong);
            }

        };
    }


    /**
     * methods sets consent data
     *
     * @param response from API
     */
    public void setConsentData(JSONObject response) {
        try {
            // Clearing first and replacing linkedAccounts means a reply without those keys leaves
            // empty lists and no linked accounts, not stale data.
            consentsList.clear();
            inactiveList.clear();
            linkedAccounts = new JSONArray();
            if (response.has("bankAccounts")) {
                linkedAccounts = response.getJSONArray("bankAccounts");
            }
            if (response.has("consents")) {
                JSONObject objectResponse = response.getJSONObject("consents");
                //show Active consents with pending consents
                if (objectResponse.has("pending")) {
                    // Groups are appended in the order pending, active, paused. With 2 pending and
                    // 1 active, consentsList holds 3 entries in that order.
                    JSONArray consents = objectResponse.getJSONArray("pending");
                    for (int i = 0; i < consents.length(); i++) {
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        consentsList.add(consentHistory);
                    }
                }
                if (objectResponse.has("active")) {
                    JSONArray consents = objectResponse.getJSONArray("active");
                    for (int i = 0; i < consents.length(); i++) {
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        consentsList.add(consentHistory);
                    }
                }
                if (objectResponse.has("paused")) {
                    JSONArray consents = objectResponse.getJSONArray("paused");
                    for (int i = 0; i < consents.length(); i++) {
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        consentsList.add(consentHistory);
                    }
                }
                //show inactive consents with revoked and inactive consents
                if (objectResponse.has("revoked")) {
                    // Revoked entries come before inactive ones in the lower list.
                    JSONArray consents = objectResponse.getJSONArray("revoked");
                    for (int i = 0; i < consents.length(); i++) {
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        inactiveList.add(consentHistory);
                    }
                }
                if (objectResponse.has("inactive")) {
                    JSONArray consents = objectResponse.getJSONArray("inactive");
                    for (int i = 0; i < consents.length(); i++) {
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        inactiveList.add(consentHistory);
                    }
                }
            }
            if (consentsList.size() > 0) {
                noConsentsAvailableTextview.setVisibility(View.GONE);
                allConsentsRecycler.setVisibility(View.VISIBLE);
                ConsentsRecyclerAdapter allConsentsAdapter = new ConsentsRecyclerAdapter(context, consentsList, this);
                allConsentsRecycler.setAdapter(allConsentsAdapter);
            } else {
                // With no entries in the main list, the inactive section opens expanded. The flag
                // is never reset here, so it stays expanded on later reloads until the user
                // collapses it.
                isInactiveExpanded = true;
                allConsentsRecycler.setVisibility(View.GONE);
            }

            if (inactiveList.size() > 0) {
                // Honors the user's last expand or collapse choice across reloads, since
                // isInactiveExpanded survives calls to this method.
                if (isInactiveExpanded) {
                    showInactiveConsents();
                } else {
                    inActiveConsentsRecycler.setVisibility(View.GONE);
                }
                inactiveConsentsSection.setVisibility(View.VISIBLE);
                // A new adapter is set on every reload, not updated in place.
                ConsentsRecyclerAdapter inActiveConsentsAdapter = new ConsentsRecyclerAdapter(context, inactiveList, this);
                inActiveConsentsRecycler.setAdapter(inActiveConsentsAdapter);
            } else {
                inactiveConsentsSection.setVisibility(View.GONE);
            }

            // The empty message appears only when both groups are empty. The header listener can
            // still flip the flag, but the section is already hidden.
            if (consentsList.size() == 0 && inactiveList.size() == 0) {
                noConsentsAvailableTextview.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showInactiveConsents() {
        inActiveConsentsRecycler.setVisibility(View.VISIBLE);
        // Shared by the header click and setConsentData, so the icon and visibility stay in step.
        expandCollapseIcon.setImageResource(R.drawable.ic_minus_icon);
    }


    /**
     * shows the error message from a consent action response
     */
    private void handleConsentConfirmErrorMessage(JSONObject response) {
        try {
            // A PIN mismatch gets a localized message; any other errMessage text is shown to the
            // user as the server sent it.
            if (response.getString("errMessage").equals("ConsentPinMisMatch")) {
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(R.string.enter_valid_consent_pin);
            } else {
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(response.getString("errMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the consent pin popup for the given action, or an error message
     * when no account is linked.
     *
     * @param consent     consent the action is taken on.
     * @param requestType action to take on the consent.
     */
    public void consentConfirm(ConsentHistory consent, String requestType) {
        // Without linked accounts the PIN popup is never shown, so none of the actions can be sent
        // from here.
        if (linkedAccounts == null || linkedAccounts.length() == 0) {
            successFailureToaster = new SuccessFailureToaster(context, "failure");
            successFailureToaster.showDialog(R.string.link_account_to_accept_consent);
        } else {
            dialog = Popup.newInstance(R.layout.popup_consent_pin, true);
            dialog.show(getChildFragmentManager(), "");
            // Kept in fields because the popup's callbacks take no parameters;
            // onFragmentCreateView and the PIN listener read them back.
            this.consent = consent;
            request = requestType;
        }
    }

    @Override
    public void onFragmentCreateView() {
        // Uses the dialog stored by consentConfirm, so this relies on that dialog still being the
        // one open.
        View promptView = dialog.getLayoutView();

        TextView infoText = promptView.findViewById(R.id.tv_info_text);
        TextView headerText = promptView.findViewById(R.id.popup_header);
        final LinePinField consentPinField = promptView.findViewById(R.id.consent_pin);
        CheckBox togglePinVisibilityCheckbox = promptView.findViewById(R.id.toggle_password);
        // -1 means the action has no header text, and the header view is then left unchanged.
        int consentActionHeaderText = Onemoney.getConsentActionHeaderText(request);
        infoText.setText(R.string.enter_the_consent_pin);
        if (consentActionHeaderText != -1) {
            headerText.setText(consentActionHeaderText);
            headerText.setVisibility(View.VISIBLE);
        }

        // Called once up front so the PIN masking matches the checkbox's initial state, then again
        // on each click.
        CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField);
        togglePinVisibilityCheckbox.setOnClickListener(view -> CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField));

        consentPinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String enteredText) {
                // Stored in a field because the request builders read consentPin rather than
                // taking it as an argument.
                consentPin = enteredText;
                CommonUtils.hideSoftKeyboard(context, consentPinField);
                // The request is sent before the popup is dismissed, using the consent and action
                // captured by consentConfirm.
                handlePopupClick(consent, request);
                if (dialog != null) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void onDismissDialog() {
        // nothing to do here
    }

    /**
     * Maps the action name to an endpoint and request tag. An unmatched name sends nothing and
     * shows no loader.
     */
    public void handlePopupClick(ConsentHistory consent, String request) {
        switch (request) {
            case "approve":
                showLoader();
                mVolleyService.postDataVolleyWithSession("POSTCALL_APPROVE_CONSENT", Constants.API_APPROVE_CONSENT, objectForConsentApprove(consent), sessionId, 0);
                break;
            case "reject":
                showLoader();
                // Reject posts to the same endpoint as approve; the body from declineConsent and
                // the POSTCALL_DECLINE_CONSENT tag set it apart.
                mVolleyService.postDataVolleyWithSession("POSTCALL_DECLINE_CONSENT", Constants.API_APPROVE_CONSENT, declineConsent(consent), sessionId, 0);
                break;
            case "pause":
            case "resume":
            case "active_revoke":
            case "inactive_revoke":
                showLoader();
                // The four update actions share one endpoint. Only the status value from Onemoney
                // differs, for example pause and resume give different statuses for the same event
                // ID.
                String status = Onemoney.getStatusFromConsentActionType(request);
                mVolleyService.postDataVolleyWithSession("POST_CONSENT_UPDATE",
                        Constants.API_CONSENT_UPDATE,
                        Onemoney.consentUpdateRequest(consent.getEventID(), status, consentPin), sessionId, 0);
                break;
        }
    }

    /**
     * Creates object to be sent for approve service.
     *
     * @param consent Related to consent.
     * @return object to return.
     */
    private JSONObject objectForConsentApprove(ConsentHistory consent) {
        // The approval body carries refEventId, HexPIN and accounts; the PIN is the field set when
        // the popup completed.
        JSONObject object = new JSONObject();
        JSONObject fiDataRangeObject = new JSONObject();
        JSONObject frequencyObject = new JSONObject();
        JSONArray consentTypeArray = new JSONArray();
        try {
            fiDataRangeObject.put("from", consent.getDatarangeFrom());
            fiDataRangeObject.put("to", consent.getDatarangeTo());
            frequencyObject.put("unit", consent.getFrequencyUnit());
            frequencyObject.put("value", consent.getFrequencyValue());
            if (consent.getConsentTypes() != null) {
                String[] dataAccessList = consent.getConsentTypes().split(",");
                for (int i = 0; i < dataAccessList.length; i++) {
                    consentTypeArray.put(dataAccessList[i]);
                }
            }
            object.put("refEventId", consent.getEventID());
            object.put("HexPIN", consentPin);
            // Sends every bank account from the last dashboard reply, so approval covers all
            // linked accounts.
            object.put("accounts", linkedAccounts);
        } catch (JSONException e) {
            // If any put fails, the partly filled object is still returned and sent.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Creates object to be sent for DECLINE service.
     *
     * @param consent Related to consent.
     * @return object to return.
     */
    private JSONObject declineConsent(ConsentHistory consent) {
        // Same keys as the approval body, but accounts is always an empty array.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("refEventId", consent.getEventID());
            object.put("HexPIN", consentPin);
            object.put("accounts", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
