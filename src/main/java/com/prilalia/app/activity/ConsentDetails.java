/*
 * Shows one consent fetched from the server and lets the user pause, resume or revoke it after
 * entering a consent PIN, or open its timeline. onCreate wires the views and then requests the
 * details. A single VolleyResult callback fills the shared Consent model and renders it. Actions
 * go through consentConfirm, which opens a PIN popup. Once the popup's view exists,
 * onFragmentCreateView hooks the PIN field, and a completed PIN posts an update. A successful
 * update re-fetches the details. Both requests show a non-cancelable progress dialog that the
 * success and error callbacks dismiss.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.ConsentDetailsAdapter;
import com.prilalia.app.component.Popup;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.Consent;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentDetails extends SuperActivity implements View.OnClickListener, Popup.OnFragmentInteractionListener {
    Context context;
    String consentId, consentArtefactId;
    /**
     * TIMESTAMP and ARTEFACT_ID are the extra keys ConsentTimeLine is started with.
     */
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String ARTEFACT_ID = "ARTFEATID";
    /**
     * JSON keys read from the CONSENT_DETAILS response in notifySuccess.
     */
    public static final String CONSENT_ID = "consentId";
    public static final String CONSENTS = "consents";
    public static final String ACCOUNTS = "accounts";
    public static final String STATUS = "status";
    public static final String CONSENT_ARTEFACT_ID = "consentArtefactId";
    public static final String INFO = "info";
    /**
     * The one model instance for the screen: notifySuccess overwrites its fields on each load, and
     * the adapter and the view setters read from it.
     */
    Consent consent = new Consent();

    VolleyResult mResultCallback;
    VolleyService mVolleyService;
    ProgressDialog progressDialog;

    RecyclerView recycler_consent_details;
    TextView purposeTextView, tvFromDate, tvToDate, tvConsentFromDate, tvConsentToDate, frequencyCount,
            fiuName, dataLifeValue, dataLifeUnit, fetchType;
    /**
     * Its listener, set in initViewComponents, hides the count section when infinity is checked.
     */
    RadioGroup frequencyRadioGroup;
    RelativeLayout rlFromdate, rlTodate, rlConsentFromdate, rlConsentTodate;
    CheckBox chProfile, chBalance, chTransactions;
    LinearLayout frequencyCountSection;
    ImageView fiuLogo;
    Button btUpdate, btRevoke, btTimeline;
    String sessionId;
    SharedPrefs sharedPrefs;
    /**
     * Null until the first consentConfirm, which is why consentUpdate checks it before dismissing.
     */
    Popup dialog;

    String consentPin;
    /**
     * Order matters: setFrequencyUnit reads these by index (0 Month, 1 Year, 2 Day).
     */
    String[] frequencyUnits = {"Month", "Year", "Day", "Inf"};
    /**
     * Starts at 1 and is replaced on each load; setUiDataFeilds maps a server value of 0 to 1.
     */
    int frequencyCountValue = 1;
    /**
     * Action type ("active_revoke", "pause" or "resume") stored by consentConfirm and read when
     * the PIN popup is built and when the PIN is completed.
     */
    String request;

    /**
     * Fragment tag used when showing the PIN popup.
     */
    public static final String CONSENT_POPUP = "CONSENT_POPUP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_details);
        context = this;
        setToolBar(R.string.consent);
        // The steps run in order: views must exist before listeners are registered. The Volley
        // service must be built before getData uses it.
        createBundle();
        initViewComponents();
        registerClickListener();
        setRecyclerAdapter();
        initializeVolleyService();
        getData();
    }

    private void createBundle() {
        sharedPrefs = new SharedPrefs(this);
        sessionId = sharedPrefs.getSessionToken();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Reads the extra under the literal key "CONSENT_ID". Without extras, consentId stays
            // unset.
            consentId = bundle.getString("CONSENT_ID");
        }
    }

    private void initViewComponents(){
        progressDialog = new ProgressDialog(this);
        recycler_consent_details = findViewById(R.id.recycler_consent_details);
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
        frequencyRadioGroup = findViewById(R.id.frequency_radio_group);
        chProfile = findViewById(R.id.ch_profile);
        chBalance = findViewById(R.id.ch_balance);
        chTransactions = findViewById(R.id.ch_transaction);
        frequencyCountSection = findViewById(R.id.frequency_count_section);
        fiuLogo = findViewById(R.id.fiu_logo);
        fiuName = findViewById(R.id.fiu_name);
        dataLifeValue = findViewById(R.id.data_life_value);
        dataLifeUnit = findViewById(R.id.data_life_unit);
        fetchType = findViewById(R.id.fetch_type);

        // Each header is an included layout with the same inner id header_text, so the lookup is
        // scoped to the header's own parent view first.
        TextView headerDataAccessFor = findViewById(R.id.header_data_access_for).findViewById(R.id.header_text);
        headerDataAccessFor.setText(R.string.data_access_for);

        TextView headerDuration = findViewById(R.id.header_duration).findViewById(R.id.header_text);
        headerDuration.setText(R.string.consent_duration_label);

        TextView headerFrequency = findViewById(R.id.header_frequency).findViewById(R.id.header_text);
        headerFrequency.setText(R.string.frequency_label);

        TextView headerDataRange = findViewById(R.id.header_data_range).findViewById(R.id.header_text);
        headerDataRange.setText(R.string.data_range);

        TextView headerDataLife = findViewById(R.id.header_data_life).findViewById(R.id.header_text);
        headerDataLife.setText(R.string.data_life_label);

        TextView headerFetchType = findViewById(R.id.header_fetch_type).findViewById(R.id.header_text);
        headerFetchType.setText(R.string.fetch_type);

        TextView headerLinkedAccounts = findViewById(R.id.header_linked_accounts).findViewById(R.id.header_text);
        headerLinkedAccounts.setText(R.string.quick_view_linked_accounts);

        // Registered here so that setFrequencyUnit's programmatic check() also fires it and sets
        // the count section's visibility.
        frequencyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.frequency_infinity) {
                    frequencyCountSection.setVisibility(View.GONE);
                } else {
                    frequencyCountSection.setVisibility(View.VISIBLE);
                }
            }
        });

        btTimeline = findViewById(R.id.bt_timeline);
        btRevoke = findViewById(R.id.bt_revoke);
        btUpdate = findViewById(R.id.bt_update);
    }

    private void registerClickListener(){
        btTimeline.setOnClickListener(this);
        btRevoke.setOnClickListener(this);
        btUpdate.setOnClickListener(this);
    }

    private void setUiDataFeilds()
    {
        // A new adapter is built on each load so the list reflects the freshly parsed consent.
        ConsentDetailsAdapter consentDetailsAdapter = new ConsentDetailsAdapter(this, consent);
        recycler_consent_details.setAdapter(consentDetailsAdapter);

        String fiu = consent.getDataConsumerId();

        // The logo is always hidden and the data consumer id is shown as text instead.
        fiuLogo.setVisibility(View.GONE);
        fiuName.setVisibility(View.VISIBLE);
        fiuName.setText(fiu);

        setDataAccessFields();
        purposeTextView.setText(consent.getPurposeText());
        tvFromDate.setText(Onemoney.convertDate(consent.getDataRangeFrom()));
        tvToDate.setText(Onemoney.convertDate(consent.getDataRangeTo()));
        tvConsentFromDate.setText(Onemoney.convertDate(consent.getStartTime()));
        tvConsentToDate.setText(Onemoney.convertDate(consent.getExpireTime()));
        // The unit is set before the count so the radio listener has already decided whether the
        // count section is visible.
        setFrequencyUnit(consent.getFrequency().getUnit());
        dataLifeValue.setText(consent.getDataLife().getValue());
        dataLifeUnit.setText(Onemoney.capitalizeFirstLetter(consent.getDataLife().getUnit()));
        fetchType.setText(Onemoney.capitalizeFirstLetter(consent.getFetchType()));
        // Only PERIODIC makes the frequency section visible. For other fetch types it keeps
        // whatever visibility the layout gives it.
        if(consent.getFetchType().equals("PERIODIC")){
            findViewById(R.id.frequency_section).setVisibility(View.VISIBLE);
        }
        // For example, a value of "3" shows 3, and "0" is shown as 1.
        frequencyCountValue = Integer.parseInt(consent.getFrequency().getValue());
        if(frequencyCountValue == 0) frequencyCountValue = 1;
        setFrequencyCount();
        setActionButton();
    }

    public void setActionButton()
    {
        String consentStatus  = consent.getStatus();
        // Onemoney decides from the status which of the update and revoke buttons are usable.
        Onemoney.setActionConsentActionsButtonStatus(consentStatus, btUpdate, btRevoke);
    }

    public void setDataAccessFields()
    {
        // Disabled so the boxes only display the granted types. They are only ever checked here,
        // never cleared.
        chProfile.setEnabled(false);chTransactions.setEnabled(false);chBalance.setEnabled(false);

        JSONArray fiTypes = consent.getConsentTypes();
        for (int i = 0; i < fiTypes.length(); i++) {
            try {
                // Unrecognised type strings match no case and are ignored. An unreadable entry is
                // logged and the loop continues.
                switch (fiTypes.getString(i)) {
                    case "PROFILE":
                        chProfile.setChecked(true);
                        break;
                    case "TRANSACTIONS":
                        chTransactions.setChecked(true);
                        break;
                    case "BALANCE":
                        chBalance.setChecked(true);
                        break;
                }
            }catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matching is case-insensitive against whole strings. Any unit that is not "Year", "Month" or
     * "Day" selects infinity. Checking a radio fires the listener, which shows or hides the count
     * section.
     */
    public void setFrequencyUnit(String frequencyUnit)
    {
        if (frequencyUnit.equalsIgnoreCase(frequencyUnits[1]))
            frequencyRadioGroup.check(R.id.frequency_yearly);
        else if (frequencyUnit.equalsIgnoreCase(frequencyUnits[0]))
            frequencyRadioGroup.check(R.id.frequency_monthly);
        else if (frequencyUnit.equalsIgnoreCase(frequencyUnits[2]))
            frequencyRadioGroup.check(R.id.frequency_daily);
        else
            frequencyRadioGroup.check(R.id.frequency_infinity);
    }

    public void setFrequencyCount()
    {
        frequencyCount.setText(String.valueOf(frequencyCountValue));
    }

    private void setRecyclerAdapter() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_consent_details.setLayoutManager(layoutManager);
    }

    private void getData(){
        // The dialog cannot be cancelled, so the screen stays blocked until notifySuccess or
        // notifyError dismisses it.
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The "CONSENT_DETAILS" tag is what notifySuccess matches to parse this response. The URL
        // is the details endpoint with the consent id appended.
        mVolleyService.getDataVolleyWithSession(
                "CONSENT_DETAILS",
                Constants.CONSENT_DETAILS+consentId,
                sessionId,
                0
        );
    }

    private void consentUpdate(String consentArtefactId, String status, String consentPin) {
        // Closes the PIN popup before the blocking progress dialog appears.
        if (dialog != null) {
            dialog.dismiss();
        }
        progressDialog.show();
        // The "API_CONSENT_UPDATE" tag makes notifySuccess show a toast and reload the details.
        mVolleyService.postDataVolleyWithSession(
                "API_CONSENT_UPDATE",
                Constants.API_CONSENT_UPDATE,
                Onemoney.consentUpdateRequest(consentArtefactId, status, consentPin), sessionId, 0
        );
    }

    @Override
    public void onFragmentCreateView() {
        // Called back by Popup once its layout exists, so the PIN views can only be looked up here
        // and not in consentConfirm.
        final View promptView = dialog.getLayoutView();
        final TextView infoText = promptView.findViewById(R.id.tv_info_text);
        final TextView headerText = promptView.findViewById(R.id.popup_header);

        final LinePinField consentPinField = promptView.findViewById(R.id.consent_pin);
        final CheckBox togglePinVisibilityCheckbox = promptView.findViewById(R.id.toggle_password);
        // The header text comes from the action type stored by consentConfirm. A value of -1 means
        // no resource, and the header then keeps its layout state.
        int headerTextValue = Onemoney.getConsentActionHeaderText(request);

        infoText.setText(R.string.enter_the_consent_pin);
        promptView.findViewById(R.id.resend_button).setVisibility(View.GONE);
        if (headerTextValue != -1) {
            headerText.setText(headerTextValue);
            headerText.setVisibility(View.VISIBLE);
        }

        // Applied once so the field starts in the state that matches the checkbox, then again on
        // each checkbox click.
        CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField);
        togglePinVisibilityCheckbox.setOnClickListener((view) -> CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField));

        // Fires when the PIN is fully entered. The action type is mapped to a status, and the
        // update is posted with the id stored by consentConfirm.
        consentPinField.setOnTextCompleteListener(text -> {
            consentPin = text;
            consentUpdate( consentArtefactId, Onemoney.getStatusFromConsentActionType(request), consentPin);
            return false;
        });
    }

    @Override
    public void onDismissDialog() {

    }

    public void consentConfirm(String consentArtefactId, String request) {
        // A fresh popup is created on each action, replacing any earlier reference in dialog.
        dialog = Popup.newInstance(R.layout.popup_consent_pin);
        dialog.show(getSupportFragmentManager(), CONSENT_POPUP);
        // Stored for later use by onFragmentCreateView and by the PIN completion callback. onClick
        // passes consent.getConsentId() here.
        this.consentArtefactId = consentArtefactId;
        this.request = request;
    }

    private void initializeVolleyService(){
        // The callback must exist first because it is passed to the VolleyService constructor.
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback,this);
    }
    private void initVolleyCallBack(){
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String serviceType, JSONObject response, int requestCode) {
                progressDialog.dismiss();
                if(serviceType.equals("CONSENT_DETAILS")){
                    try {
                        // Only the first element of the "consents" array is used. The "accounts"
                        // array and the "info" object are read from the top level of the response.
                        JSONObject consentDeatails = response.getJSONArray(CONSENTS).getJSONObject(0);
                        consent.setStatus(consentDeatails.getString(STATUS));
                        consent.setConsentArtefactId(consentDeatails.getString(CONSENT_ARTEFACT_ID));
                        consent.setConsentId(consentDeatails.getString(CONSENT_ID));
                        JSONArray accountsDeatails = response.getJSONArray(ACCOUNTS);
                        consent.setLinkedAccounts(accountsDeatails);
                        JSONObject infoDeatails = response.getJSONObject(INFO);
                        consent.setConsentInfo(infoDeatails);
                        // Rendering runs only when parsing succeeds. On a JSONException the error
                        // is logged and the screen keeps its previous contents.
                        setUiDataFeilds();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(serviceType.equals("API_CONSENT_UPDATE")) {
                    successFailureToaster = new SuccessFailureToaster(context, "success");
                    successFailureToaster.showDialog(R.string.consent_update_success);
                    // Reloads the details so the status and action buttons reflect the change.
                    // This shows the progress dialog again.
                    getData();
                }
            }
            @Override
            public void notifyError(String requestType,JSONObject error, int requestCode) {
                progressDialog.dismiss();
                // The request type is passed on so the error message can be chosen per request.
                handleErrorMessage(error, requestType);
            }
        };
    }

    private void  handleErrorMessage(JSONObject error, String requestType)
    {
        try {
            // Any exception here, including a malformed error object, is only logged, so no
            // failure message appears.
            OMError omError = new OMError(error);
            successFailureToaster = new SuccessFailureToaster(context, "failure");
            // The string resource is chosen from the error code together with the request type.
            successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_revoke:
                // Revoke always uses the "active_revoke" action type, whatever the current status.
                consentConfirm(consent.getConsentId(), "active_revoke");
                break;
            case R.id.bt_timeline:
                Intent goToConsentTimeline = new Intent(this, ConsentTimeLine.class);
                // Both extras are read from the loaded consent, so they are unset if the details
                // have not loaded yet.
                goToConsentTimeline.putExtra(ARTEFACT_ID, consent.getConsentArtefactId());
                goToConsentTimeline.putExtra(TIMESTAMP, consent.getTimeStamp());
                startActivity(goToConsentTimeline);
                break;
            case R.id.bt_update:
                String consentUpdateStatus;
                // Toggles between the two actions: a paused consent offers resume, and any other
                // status offers pause.
                if(Onemoney.isPaused(consent.getStatus())){
                    consentUpdateStatus = "resume";
                }
                else{
                    consentUpdateStatus = "pause";
                }
                consentConfirm(consent.getConsentId(), consentUpdateStatus);
                break;
            }
    }
}
