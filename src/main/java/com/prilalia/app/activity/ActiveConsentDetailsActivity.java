/*
 * Shows one consent's details, fetched by id, and lets the user pause, resume or revoke it behind
 * an OTP check. onCreate reads the consent id, flag and updated-at time from the intent extras,
 * wires the views, and builds a VolleyService whose single VolleyResult callback branches on the
 * request-type string. A CONSENT_DETAILS response fills the shared Consent field and the account
 * list, then rebuilds the recycler rows. An action button first posts API_SEND_OTP; a true status
 * opens the PIN popup, a newly entered PIN posts API_CONSENT_UPDATE, and success reloads the
 * details.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.NewConsentDetailsDataRecyclerAdapter;
import com.prilalia.app.component.NoDataLayout;
import com.prilalia.app.component.Popup;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.ActiveConsentDetailsModel;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.Consent;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Popup.OnFragmentInteractionListener so the OTP popup calls back here to wire its
 * views and report dismissal.
 */
public class ActiveConsentDetailsActivity extends SuperActivity implements View.OnClickListener, Popup.OnFragmentInteractionListener{

  public static final String INFO = "info";
  public static final String CONSENTS = "consents";
  public static final String CONSENT_POPUP = "CONSENT_POPUP";
  public static final String ACTIVE = "Active";
  public static final String STATUS = "status";
  public static final String CONSENT_ARTEFACT_ID = "consentArtefactId";
  public static final String CONSENT_ID = "consentId";
  public static final String ACCOUNTS = "accounts";
  public static final String ACCOUNT_REF_NUMBER = "accountRefNumber";
  public static final String CONSENT_ID_EXTRA = "CONSENT_ID";
  public static final String FLAG = "FLAG";
  public static final String ARTEFACT_ID = "ARTFEATID";
  public static final String TIMESTAMP = "TIMESTAMP";
  public static final String INF = "INF";
  public static final String MESSAGE = "message";
  public static final String SAVINGS = "SAVINGS";

  Context context;

  SharedPrefs sharedPrefs;
  ProgressDialog progressDialog;
  RecyclerView detailsRecyclerView;
  TextView fiuName;
  Button btRevoke, btTimeline, btUpdate;
  Space timelineSpace,updateSpace;

  ArrayList<ActiveConsentDetailsModel> dataModels = new ArrayList<>();
  NewConsentDetailsDataRecyclerAdapter newConsentDetailsDataRecyclerAdapter;
  public static final String UPDATED_AT = "UPDATED_AT";
  /**
   * consentArtefactId, request and actionType are stored by consentConfirm and read later by the
   * popup and its PIN listener; otp holds the last PIN that was submitted.
   */
  String sessionId, consentId, flag, consentArtefactId, request, actionType,consentUpdatedAt, otp;
  Popup dialog;
  ActiveConsentDetailsModel activeConsentDetailsModel;
  RelativeLayout consentDetailsActionsLayout, consentDetailsLayout;
  /**
   * Mutated in place by every details response; getDataLifeText, getFrequencyText and
   * getRequestedData read this field rather than taking a parameter.
   */
  Consent consent = new Consent();
  /**
   * Collects linked accounts across reloads and is never cleared, so duplicates are filtered by
   * account number when a response arrives.
   */
  ArrayList<AllAccountsModel> list = new ArrayList<>();
  ArrayList<AllAccountsModel> allAccountsModelArrayList = new ArrayList<>();

  /**
   * Stops a second OTP popup from opening when a resend produces another successful API_SEND_OTP
   * response.
   */
  Boolean isPopupOpen = false;
  NoDataLayout noDataLayout;
  VolleyResult mResultCallback;
  VolleyService mVolleyService;

  public static final String EXPIRED = "EXPIRED";
  public static final String REVOKED = "REVOKED";

  TextView expiresText;



  /**
   * The order matters: createBundle sets consentId, initViews creates progressDialog and
   * initializeVolleyService creates mVolleyService, and getData needs all three, so it runs last.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_active_consent_details);
    context = ActiveConsentDetailsActivity.this;
    setToolBar(R.string.active_consent_details);
    createBundle();
    initViews();
    registerClickListener();
    initializeVolleyService();
    getData();
  }


  private void initViews() {
    progressDialog = new ProgressDialog(this);
    detailsRecyclerView = findViewById(R.id.active_consent_details_recycler_view);
    fiuName = findViewById(R.id.fiu_name);
    btRevoke = findViewById(R.id.active_bt_revoke);
    btTimeline = findViewById(R.id.active_bt_timeline);
    btUpdate = findViewById(R.id.active_bt_update);
    timelineSpace = findViewById(R.id.timeline_space);
    updateSpace = findViewById(R.id.update_space);
    consentDetailsActionsLayout = findViewById(R.id.consent_actions_layout);
    consentDetailsLayout = findViewById(R.id.consent_details_layout);
    noDataLayout = findViewById(R.id.active_consent_details_no_data_layout);
    expiresText = findViewById(R.id.expires_text);
  }


  private void registerClickListener() {
    btTimeline.setOnClickListener(this);
    btRevoke.setOnClickListener(this);
    btUpdate.setOnClickListener(this);
  }


  /**
   * When the intent has no extras, consentId, flag and consentUpdatedAt stay null; a null
   * consentUpdatedAt later leaves the status text empty.
   */
  private void createBundle() {
    sharedPrefs = new SharedPrefs(this);
    sessionId = sharedPrefs.getSessionToken();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      consentId = extras.getString(CONSENT_ID_EXTRA);
      flag = extras.getString(FLAG);
      consentUpdatedAt = extras.getString(UPDATED_AT);
    }
  }


  /**
   * Each call rebuilds the rows and attaches a new adapter instead of updating the old one,
   * handing it the deduplicated account list.
   */
  private void setDetailsRecyclerView(Consent consent) {
    setDataModels(consent);
    newConsentDetailsDataRecyclerAdapter = new
        NewConsentDetailsDataRecyclerAdapter(context, dataModels,
        consent,list,null,false);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
    detailsRecyclerView.setLayoutManager(mLayoutManager);
    detailsRecyclerView.setAdapter(newConsentDetailsDataRecyclerAdapter);
  }

  /**
   * The dialog is not cancelable, so the user cannot dismiss it while a request is still in
   * flight.
   */
  private void showLoader() {
    progressDialog.setMessage(getString(R.string.please_wait));
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  private void getData() {
    progressDialog.setMessage(getString(R.string.please_wait));
    progressDialog.setCancelable(false);
    progressDialog.show();
    // The "CONSENT_DETAILS" tag must match the branch in notifySuccess; the consent id is appended
    // to the details URL.
    mVolleyService.getDataVolleyWithSession("CONSENT_DETAILS", Constants.CONSENT_DETAILS+consentId, sessionId,0);
  }

  /**
   * Builds seven rows in a fixed order (purpose, account types, data types, data range, frequency,
   * data life, validity), and the adapter shows them in that order.
   */
  private void setDataModels(Consent consent) {
    // rows are rebuilt on every reload of the consent details
    dataModels.clear();

    activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.purpose_label),
        getString(R.string.data_request_description), R.drawable.ic_purpose_icon, getPurposeText(consent));
    dataModels.add(activeConsentDetailsModel);

    activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.is_requesting_data_access_from),
        getString(R.string.types_of_accounts_that_will_be_accessed_savings_accounts_current_accounts_mutual_funds),
        R.drawable.ic_request_data_access_for);
    dataModels.add(activeConsentDetailsModel);

    activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.types_of_data_requested),
        getString(R.string.types_of_data_requested_description),
        R.drawable.ic_data_request_for, getRequestedData());
    dataModels.add(activeConsentDetailsModel);

    activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.data_range),
        getString(R.string.specify_the_datetime_range_for_querying_the_financial_information),
        R.drawable.ic_data_request_for, CommonUtils.convertDate(consent.getDataRangeFrom(), "dd MMM yyyy"), CommonUtils.convertDate(consent.getDataRangeTo(), "dd MMM yyyy"));
    dataModels.add(activeConsentDetailsModel);

    // Fetch type is compared case-insensitively with the "periodic" string resource; a periodic
    // consent shows getFrequencyText and any other value shows the one-time text.
    if(consent.getFetchType().equalsIgnoreCase(this.getResources().getString(R.string.periodic))) {
      activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.frequency_of_data_pull),
          getString(R.string.frequency_of_accessing_data),
          R.drawable.ic_data_range, getFrequencyText());
      dataModels.add(activeConsentDetailsModel);
    } else {
      activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.frequency_of_data_pull),
          getString(R.string.frequency_of_accessing_data),
          R.drawable.ic_data_range, Onemoney.capitalizeFirstLetter(getString(R.string.one_time_text)));
      dataModels.add(activeConsentDetailsModel);
    }

    activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.your_data_will_be_used_for),
        getString(R.string.duration_for_which_your_fetched_data_will_be_stored),
        R.drawable.ic_data_life, getDataLifeText());
    dataModels.add(activeConsentDetailsModel);

    activeConsentDetailsModel = new ActiveConsentDetailsModel(getString(R.string.your_consent_will_be_valid_till),
        getString(R.string.data_duration_description),
        R.drawable.ic_data_access_duration,CommonUtils.convertDate(consent.getStartTime(),"dd MMM yyyy"),
        CommonUtils.convertDate(consent.getExpireTime(),"dd MMM yyyy"));
    dataModels.add(activeConsentDetailsModel);

  }


  /**
   * Returns the infinity string when the unit is INF, whatever the value; otherwise it fills
   * for_days_from_fetch with the value, a space and the unit passed through
   * Onemoney.capitalizeFirstLetter. If either the unit or the value is null, it returns "".
   */
  private String getDataLifeText() {
    if (consent.getDataLife().getUnit() != null && consent.getDataLife().getValue() != null) {

      if (consent.getDataLife().getUnit().equalsIgnoreCase(INF))
        return getString(R.string.infinity);

      return String.format(getString(R.string.for_days_from_fetch), consent.getDataLife().getValue() + " " + Onemoney.capitalizeFirstLetter(consent.getDataLife().getUnit()));
    } else
      return "";

  }


  private String getPurposeText(Consent consent) {
    if (consent.getPurposeText() != null)
      return consent.getPurposeText();
    return "";
  }


  /**
   * Maps each consent type to a string resource through CommonUtils.getPurposeStringResource and
   * joins them, so two types give "A, B" and an empty array gives "". An entry that cannot be read
   * is logged and skipped.
   */
  private String getRequestedData() {
    List<String> requestedData = new ArrayList<>();
    JSONArray jsonArray = consent.getConsentTypes();
    for (int i = 0; i < jsonArray.length(); i++) {
      try {
        requestedData.add(context.getString(CommonUtils.getPurposeStringResource(jsonArray.getString(i))));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return TextUtils.join(", ", requestedData);
  }

  /**
   * Unit is passed before value, so the placeholder order in times_a_month decides where each one
   * appears; an INF unit gives the infinity string, and a null value or unit gives "".
   */
  private String getFrequencyText() {
    if (consent.getFrequency().getValue() != null && consent.getFrequency().getUnit() != null) {
      if (consent.getFrequency().getUnit().equalsIgnoreCase(INF)) {
        return getString(R.string.infinity);
      }
      return String.format(getString(R.string.times_a_month), consent.getFrequency().getUnit(), consent.getFrequency().getValue());
    }
    return "";
  }

  /**
   * The callback has to exist before VolleyService is built, because it is passed to the
   * constructor.
   */
  private void initializeVolleyService() {
    initVolleyCallBack();
    mVolleyService = new VolleyService(mResultCallback, this);
  }


  private void initVolleyCallBack() {
    mResultCallback = new VolleyResult() {
      @Override
      public void notifySuccess(String requestType, JSONObject response, int requestCode) {
        // Dismissed first, so every success branch ends with the loader hidden.
        progressDialog.dismiss();
        if (requestType.equals("CONSENT_DETAILS")) {
          try {
            JSONArray responseArray = response.getJSONArray(CONSENTS);
            // Only the first consent in the array is used; an empty array throws JSONException and
            // falls through to the no-data view below.
            JSONObject consentObj = responseArray.getJSONObject(0);
            consent.setStatus(consentObj.getString(STATUS));
            consent.setConsentArtefactId(consentObj.getString(CONSENT_ARTEFACT_ID));
            consent.setConsentId(consentObj.getString(CONSENT_ID));
            JSONArray accounts = response.getJSONArray(ACCOUNTS);
            consent.setLinkedAccounts(accounts);
            // add each linked account only once
            for(int i=0 ; i<accounts.length();i++) {
              JSONObject jsonObject = accounts.getJSONObject(i);
              AllAccountsModel consentBanks = new AllAccountsModel(jsonObject);
              boolean isExist = false;
              for(int k=0; k<list.size();k++) {
                if(list.get(k).getAccountNumber().equals(jsonObject.getString(ACCOUNT_REF_NUMBER))) {
                  isExist = true;
                  break;
                }
              }
              if(!isExist) {
                list.add(consentBanks);
              }
            }



            // A missing "info" key throws JSONException, which is handled in the catch block and
            // shows the same no-data view.
            JSONObject info = response.getJSONObject(INFO);
            if (info == null) {
              ActiveConsentDetailsActivity.this.setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.no_info_data_to_display);
              return;
            }
            noDataLayout.setVisibility(View.GONE);
            consent.setConsentInfo(info);
            setUiDataFields();
            Onemoney.setActionConsentActionsButtonStatus(consent.getStatus(), btUpdate, btRevoke);
            // REVOKED and EXPIRED are compared case-sensitively; for these, update, revoke and
            // their spacers are hidden and only the timeline button remains.
            if(consent.getStatus().equals(REVOKED) || consent.getStatus().equals(EXPIRED) ){
              btUpdate.setVisibility(View.GONE);
              btRevoke.setVisibility(View.GONE);
              timelineSpace.setVisibility(View.GONE);
              updateSpace.setVisibility(View.GONE);
            }

          } catch (JSONException e) {
            e.printStackTrace();
            setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.no_info_data_to_display);
          }

        } else if (requestType.equals("API_CONSENT_UPDATE")) {
          // The popup reference stays null until an OTP has been requested, so it is checked
          // before dismissing, and the flag is reset so later actions can open a new popup.
          if(dialog!=null) {
            dialog.dismiss();
            isPopupOpen=false;
          }
          successFailureToaster = new SuccessFailureToaster(context, "success");
          successFailureToaster.showDialog(R.string.consent_update_success);

          // Reloads the details so the screen and buttons show the status after the update.
          getData();
        } else if (requestType.equals("API_SEND_OTP")) {
          // A missing or non-boolean status leaves status null and opens nothing; the loader was
          // already dismissed above.
          if (response.has(STATUS)) {
            Boolean status = null;
            try {
              status = response.getBoolean(STATUS);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            if (status != null && status && !isPopupOpen) {
              showOtpPopup();
            }
          }
        }
      }

      @Override
      public void notifyError(String requestType, JSONObject error, int requestCode) {
        progressDialog.dismiss();
        setNoConsentsView(R.drawable.ic_no_active_consents_infographic, R.string.unable_to_load_data);
        OMError omError = new OMError(error);
        successFailureToaster = new SuccessFailureToaster(context, "failure");
        successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
      }
    };
  }

  /**
   * Hides both content layouts so that only the infographic and message remain visible.
   */
  private void setNoConsentsView(int imageId, int textId) {
    consentDetailsActionsLayout.setVisibility(View.GONE);
    consentDetailsLayout.setVisibility(View.GONE);
    noDataLayout.setVisibility(View.VISIBLE);
    noDataLayout.setInfographicAndMessage(imageId, textId);
  }


  /**
   * An ACTIVE status (case-insensitive) shows "valid till" with the expiry date when one is
   * present. Any other status shows "<Status> on <date>", with consentUpdatedAt converted from the
   * dd-MM-yyyy HH:mm pattern to dd MMM yyyy.
   */
  private void setUiDataFields() {
    consentDetailsLayout.setVisibility(View.VISIBLE);
    consentDetailsActionsLayout.setVisibility(View.VISIBLE);
    noDataLayout.setVisibility(View.GONE);

    String fiu = consent.getDataConsumerId();
    fiuName.setVisibility(View.VISIBLE);
    // The FIU label comes from the consent's data consumer id, resolved through
    // Onemoney.getFiuName.
    fiuName.setText(CommonUtils.getCapsFirstLetterOfWord(Onemoney.getFiuName(fiu)));

    if (consent.getStatus() != null) {
      if (consent.getStatus().equalsIgnoreCase(ACTIVE)) {
        if (consent.getExpireTime() != null && !consent.getExpireTime().isEmpty())
          expiresText.setText(String.format(getString(R.string.valid_till_text), CommonUtils.convertDate(consent.getExpireTime(), "dd MMM yyyy")));
      } else {
        String text="";
        if(consentUpdatedAt!=null){
          text = Onemoney.capitalizeFirstLetter(consent.getStatus()) + " on " + CommonUtils.getFormattedDate(consentUpdatedAt, "dd-MM-yyyy HH:mm", "dd MMM yyyy");
        }
        expiresText.setText(text);
      }

    }

    consentDetailsActionsLayout.setVisibility(View.VISIBLE);
    consentDetailsLayout.setVisibility(View.VISIBLE);
    setDetailsRecyclerView(consent);
  }




  /**
   * Timeline opens ConsentTimeLine with the artefact id and timestamp. Revoke and update both go
   * through consentConfirm, and the consent id they pass is what consentUpdate later sends.
   */
  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.active_bt_timeline:
        Intent goToConsentTimeline = new Intent(context, ConsentTimeLine.class);
        goToConsentTimeline.putExtra(ARTEFACT_ID, consent.getConsentArtefactId());
        goToConsentTimeline.putExtra(TIMESTAMP, consent.getTimeStamp());
        startActivity(goToConsentTimeline);
        break;
      case R.id.active_bt_revoke:
        consentConfirm(consent.getConsentId(), "active_revoke", "CONSENT_REVOKED");
        break;
      case R.id.active_bt_update:
        String updateAction;
        // A paused consent offers resume with CONSENT_RESUMED; any other status offers pause with
        // CONSENT_PAUSED.
        if(Onemoney.isPaused(consent.getStatus())) {
          updateAction = "resume";
        }
        else {
          updateAction = "pause";
        }

        String actType;
        if(Onemoney.isPaused(consent.getStatus())) {
          actType = "CONSENT_RESUMED";
        }
        else {
          actType = "CONSENT_PAUSED";
        }
        consentConfirm(consent.getConsentId(), updateAction, actType);
        break;
    }
  }

  /**
   * Runs once the popup's layout exists and uses dialog, request, actionType and otp, all of which
   * were set before the popup opened.
   */
  @Override
  public void onFragmentCreateView() {
    View promptView = dialog.getLayoutView();
    TextView infoText = promptView.findViewById(R.id.tv_info_text);
    TextView headerText = promptView.findViewById(R.id.popup_header);
    LinePinField consentPinField = promptView.findViewById(R.id.consent_pin);
    TextView resendText = promptView.findViewById(R.id.resend_button);
    CheckBox togglePinVisibilityCheckbox = promptView.findViewById(R.id.toggle_password);
    int headerTextValue = Onemoney.getConsentActionHeaderText(request);

    infoText.setText(R.string.enter_otp);

    // The header stays hidden when getConsentActionHeaderText returns -1 for this request.
    if(headerTextValue!=-1){
      headerText.setText(headerTextValue);
      headerText.setVisibility(View.VISIBLE);
    }

    // Resend posts API_SEND_OTP again with the stored action type; because isPopupOpen is still
    // true, its success does not open another popup.
    resendText.setOnClickListener(view -> sendOtp(actionType));


    // Applied once right away so the PIN field matches the checkbox's starting state, then again
    // on every tap.
    CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField);
    togglePinVisibilityCheckbox.setOnClickListener(view -> CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPinField));

    // A completed PIN is submitted only if it differs from the last one submitted. Since
    // showOtpPopup resets otp to "", the first entry is always sent and the same PIN re-entered is
    // ignored.
    consentPinField.setOnTextCompleteListener(enteredText -> {
      if(!otp.equals(enteredText)) {
        otp = enteredText;
        consentUpdate(consentArtefactId, Onemoney.getStatusFromConsentActionType(request), otp);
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
   * sendOtp starts the request before the fields are stored; they are read only later, when the
   * popup builds its views and when a PIN is entered.
   */
  public void consentConfirm(String consentArtefactId, String request, String actionType) {
    sendOtp(actionType);
    this.consentArtefactId = consentArtefactId;
    this.request = request;
    this.actionType = actionType;

  }

  private void sendOtp(String actionType) {
    showLoader();
    // The request body comes from Onemoney.getOtpObject for the given action type, and the
    // response is handled by the API_SEND_OTP branch.
    mVolleyService.postDataVolleyWithSession("API_SEND_OTP", Constants.API_SEND_OTP, Onemoney.getOtpObject(actionType), sessionId,0);
  }


  /**
   * Resets otp so the first completed PIN counts as new, and sets isPopupOpen before showing so
   * later OTP responses do not stack popups.
   */
  private void showOtpPopup() {
    otp="";
    dialog = Popup.newInstance(R.layout.popup_consent_pin);
    isPopupOpen = true;
    dialog.show(getSupportFragmentManager(), CONSENT_POPUP);
  }


  /**
   * Reuses the loader message set earlier; the status sent is derived from the stored request
   * through Onemoney.getStatusFromConsentActionType.
   */
  private void consentUpdate(String consentArtefactId, String status, String otp) {
    progressDialog.show();
    mVolleyService.postDataVolleyWithSession("API_CONSENT_UPDATE", Constants.API_CONSENT_UPDATE, Onemoney.consentUpdateRequest(consentArtefactId, status, otp), sessionId,0);
  }
}
