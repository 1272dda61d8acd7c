/*
 * Runs account discovery for each bank the user picked on an earlier screen and shows the progress
 * of every bank as a row in a list. Setup starts a request for the user's already linked accounts,
 * then sends discovery requests at once for banks whose strong identifier is the mobile number,
 * filling in the stored number. Each response is matched back to its bank by list position and
 * turned into an apiStatus string, such as pending, discovered, failed or an OTP step, which the
 * adapter renders. Banks that need OTP go through a popup, OTP validation and a second discovery
 * request. All of this works on two app-wide static lists, the selected banks and the banks with
 * discovered accounts, which the adapter shares by reference.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.AccountVerificationRecyclerAdapter;
import com.prilalia.app.component.FinancialInstructionsHeader;
import com.prilalia.app.component.Popup;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.interfaces.AddAnotherAccountCallback;
import com.prilalia.app.interfaces.IdentifiersCallback;
import com.prilalia.app.interfaces.OtpSuccessCallback;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.Bank;
import com.prilalia.app.model.Identifier;
import com.prilalia.app.model.LinkedAccountsModel;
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

/*
    Activity for link of multiple accounts
*/
public class AccountVerificationActivity extends SuperActivity implements IdentifiersCallback,
        AccountVerificationRecyclerAdapter.adapterInteractionListener,
        OtpSuccessCallback, AddAnotherAccountCallback, Popup.OnFragmentInteractionListener {

    /**
     * JSON keys read from each entry of the bankAccounts array in setBankAccounts; FIP_ID is also
     * the bank id key in the discovery request built by prepareJsonObject.
     */
    public static final String USER_ACCOUNT_ID = "userAccountID";
    public static final String ACCOUNT_REF_NUMBER = "accountRefNumber";
    public static final String FIP_NAME = "FIPName";
    public static final String FIP_ID = "fipID";
    public static final String MASKED_ACCOUNT_NUMBER = "maskedAccountNumber";
    /**
     * Keys of each discovered account object, copied by generateLinkingObject when present;
     * DISCOVER_TOKEN_REF is the reference stored on the bank when discovery asks for OTP.
     */
    public static final String FI_TYPE = "FIType";
    public static final String ACC_TYPE = "accType";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String LINKED_FI_TYPE = "fiType";
    public static final String ACC_REF_NUMBER = "accRefNumber";
    public static final String MASKED_ACC_NUMBER = "maskedAccNumber";
    public static final String DISCOVER_TOKEN_REF = "discoverTokenRef";

    /**
     * Snapshot of the selected bank count taken in setInitials; getBankIndex, updateAPIStatusCount
     * and setBankAccounts loop up to this value rather than the live list size.
     */
    int selectedBanksCount;
    RecyclerView recyclerView;
    Bank currentlySelectedBank;
    RelativeLayout bottomSection;
    RelativeLayout accountVerificationLayout;
    RelativeLayout identifiersLayout;
    FinancialInstructionsHeader financialInstructionsHeader;
    /**
     * Three callback and service pairs; each VolleyService is built with the callback field's
     * value at that moment, so initializeVolleyService must create a callback before its service.
     */
    VolleyResult mDiscoverResultCallback;
    VolleyResult mDiscoveredAccountsResultCallback;
    VolleyResult mResultCallback;
    VolleyService mDiscoverVolleyService;
    VolleyService mDiscoveredAccountsVolleyService;
    VolleyService mVolleyService;
    Button btnContinue;
    SharedPrefs prefs;
    String sessionId;
    Context context;
    SuccessFailureToaster successFailureToaster;
    Popup popup;
    /**
     * Last completed OTP text; the completion listener ignores a code equal to it, and
     * showOtpPopup resets it to empty so a new popup accepts any code.
     */
    String otp = "";
    TextView noDataLayout; // shown when there are no selected banks

    AccountVerificationRecyclerAdapter adapter;
    int callSuccessCount = 0;

    /**
     * Accounts the user has already linked, parsed in setBankAccounts and kept unique by account
     * reference number; setAlreadyLinkedAccounts removes these from discovered results.
     */
    ArrayList<AllAccountsModel> linkedAccountsList = new ArrayList<>();

    /**
     * Counters for pending, failed and discovered banks, rewritten by updateAPIStatusCount after
     * every status change.
     */
    TextView pCount;
    TextView fCount;
    TextView dCount;
    /**
     * Non-cancelable wait dialog shown while the linked accounts load; the callbacks and the
     * mobile auto-discovery loop dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Key of the discovered accounts array; getVerificationAccounts treats its absence as
     * discovery waiting for OTP.
     */
    public static final String DISCOVERED_ACCOUNTS = "DiscoveredAccounts";
    public static final String TXNID = "txnid";
    public static final String TIMESTAMP = "timestamp";
    public static final String IDENTIFIER_TYPE = "identifierType";
    public static final String IDENTIFIER_VALUE = "identifierValue";
    public static final String ACTION_TYPE = "actionType";
    public static final String OTP = "OTP";
    public static final String FIPS = "fips";
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String CODE = "code";
    public static final String MOBILE = "MOBILE";
    public static final String STRONG = "STRONG";
    public static final String FAILED = "failed";
    /**
     * Format used for the counters, so a count of 3 is shown with a leading space as " 3".
     */
    public static final String INT = " %d";
    public static final String BANK_ACCOUNTS = "bankAccounts";

    /**
     * Flags passed to accountVerificationHandler to say whether the body is a success response or
     * an error response.
     */
    public static final int API_STATUS_SUCCESS = 0;
    public static final int API_STATUS_ERROR = 1;
    public static final String LINK_ACCOUNT = "LINK_ACCOUNT";
    /**
     * Of the apiStatus values set in this class, only pending, failed and discovered are counted
     * by updateAPIStatusCount; the others change only how the adapter draws the row.
     */
    public static final String PENDING = "pending";
    public static final String DISCOVERED = "discovered";
    public static final String DATA = "data";
    public static final String STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verification);
        // Set before setInitials because setRecyclerView, run from there, hands context to the
        // adapter and the layout manager.
        context = this;
        setInitials();
    }

    /*
    Initial Setter for views
    */
    private void setInitials() {
        prefs = new SharedPrefs(this);
        // Session token sent with every request from this screen.
        sessionId = prefs.getSessionToken();
        // Taken before any request starts, while the selected bank list is still full.
        selectedBanksCount = Onemoney.selectedBanksList.size();
        callSuccessCount = 0;
        // Emptied so discovered banks from an earlier visit are not shown or filtered again.
        Onemoney.discoveredaccountslist.clear();
        // Created before getDiscoveredAccounts, which shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        setToolBar(R.string.provide_identifier_details);
        // Views must be found before the header is set and before setRecyclerView attaches the
        // adapter to recyclerView.
        findViews();
        setHeaderMessage();
        initializeVolleyService();

        // Both calls start asynchronous requests, so discovery answers may arrive before or after
        // the linked accounts; setBankAccounts filters banks already answered, and
        // handleSuccessResponse filters against whatever linkedAccountsList holds at that time.
        getDiscoveredAccounts();
        automateDiscoverForMobile();

        // Hidden until onVerifyOtp shows it, and hidden again by onAddAccountClicked.
        bottomSection.setVisibility(View.GONE);

        // Continue reports RESULT_OK to the screen that started this one and closes.
        btnContinue.setOnClickListener(view -> {
            setResult(RESULT_OK);
            this.finish();
        });
    }

    private void getDiscoveredAccounts() {
        progressDialog.show();

        // Position 0 is passed only because the service needs one; the success callback sends this
        // response to setBankAccounts, which reads it as the user's linked bank accounts.
        mDiscoveredAccountsVolleyService.getDataVolleyWithSession(
                "API_GET_DISCOVERED_ACCOUNTS",
                Constants.API_GET_DISCOVERED_ACCOUNTS,
                sessionId,
                0);
    }

    private void initializeVolleyService() {
        // The adapter is created first so that any callback calling updateAdapterOnStatusUpdate
        // finds it set.
        setRecyclerView();
        initDiscoverCallBack();
        mDiscoverVolleyService = new VolleyService(mDiscoverResultCallback, this);
        initDiscoveredAccountsCallBack();
        mDiscoveredAccountsVolleyService = new VolleyService(mDiscoveredAccountsResultCallback, this);
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    private void initDiscoveredAccountsCallBack() {
        mDiscoveredAccountsResultCallback = new VolleyResult() {

            @Override
            public void notifySuccess(String requestType, JSONObject response, int createPOJOPosition) {
                // Only this request tag is parsed; other tags reaching this callback are ignored.
                if (requestType.equalsIgnoreCase("API_GET_DISCOVERED_ACCOUNTS"))
                    setBankAccounts(response);
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int createPOJOPosition) {
                // On failure the wait dialog closes and a failure toaster shows the message mapped
                // from the error code and request tag.
                dismissProgressDialog();
                OMError errorObject = new OMError(error);
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(getString(CommonUtils.getErrorStringResFor(errorObject.getErrorCode(), requestType)));
            }
        };
    }

    private void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * For each selected bank, every identifier whose name is MOBILE and whose type is STRONG gets
     * the stored mobile number and is marked valid; the bank is set to pending and a discovery
     * request is posted with the bank's index as position. For identifiers [PAN weak, MOBILE
     * strong], the first only dismisses the dialog and the second sends the request. A bank with
     * no identifiers just dismisses the dialog.
     */
    private void automateDiscoverForMobile() {
        if (Onemoney.selectedBanksList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            for (int i = 0; i < Onemoney.selectedBanksList.size(); i++) {
                ArrayList<Identifier> tempIdentifierList = Onemoney.selectedBanksList.get(i).getIdentifiers();
                Bank selectedBank = Onemoney.selectedBanksList.get(i);
                if (tempIdentifierList.size() > 0) {
                    for (int idIndex = 0; idIndex < tempIdentifierList.size(); idIndex++) {
                        if (tempIdentifierList.get(idIndex).getName().equalsIgnoreCase(AccountVerificationActivity.MOBILE) &&
                                tempIdentifierList.get(idIndex).getIdentifierType().equalsIgnoreCase(AccountVerificationActivity.STRONG)) {
                            tempIdentifierList.get(idIndex).setValue(prefs.getUserMobileNumber());
                            tempIdentifierList.get(idIndex).setValid(true);
                            // Built after setValue so the request carries the mobile number just
                            // filled in.
                            JSONObject discoverRequestObject = prepareJsonObject(selectedBank);
                            updateAdapterOnStatusUpdate(AccountVerificationActivity.PENDING, selectedBank);

                            mDiscoverVolleyService.postDataVolleyWithSession("API_ACC_DISC",
                                    Constants.API_ACC_DISC, discoverRequestObject, sessionId,
                                    getBankIndex(selectedBank.getBankName()));
                        }
                        else
                            dismissProgressDialog();
                    }
                }
                else
                    dismissProgressDialog();
            }
        }
        else {
            // With no selected banks there is nothing to discover, so the empty message is shown
            // instead.
            dismissProgressDialog();
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Both shared lists are cleared so the previous screen starts fresh; late responses are
        // then stopped by the isFinishing check in accountVerificationHandler.
        Onemoney.selectedBanksList.clear();
        Onemoney.discoveredaccountslist.clear();
        super.onBackPressed();
    }

    private void initDiscoverCallBack() {

        mDiscoverResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int createPOJOPosition) {
                // This service also carries OTP validation requests, so both discovery and
                // validation responses pass through accountVerificationHandler.
                dismissProgressDialog();
                if (!requestType.equalsIgnoreCase("API_GET_DISCOVERED_ACCOUNTS"))
                    accountVerificationHandler(requestType, response, API_STATUS_SUCCESS, createPOJOPosition);
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int createPOJOPosition) {
                dismissProgressDialog();
                // Error bodies for other tags are handled like success bodies but flagged
                // API_STATUS_ERROR.
                if (!requestType.equalsIgnoreCase("API_GET_DISCOVERED_ACCOUNTS"))
                    accountVerificationHandler(requestType, error, API_STATUS_ERROR, createPOJOPosition);
                else {
                    // The strong identifier's verify status is cleared and the bank is marked
                    // failed with a mapped message.
                    int index = getStrongIdentifierIndex(Onemoney.selectedBanksList.get(createPOJOPosition));
                    if (index != -1)
                        Onemoney.selectedBanksList.get(createPOJOPosition).getIdentifiers().get(index).setVerifyStatus("");
                    handleErrorResponse(createPOJOPosition, error, requestType);
                }
            }
        };
    }

    private void accountVerificationHandler(String key, JSONObject data, int status, int createPOJOPosition) {
        // After going back the shared bank list is emptied, so a late answer has no bank.
        if (isFinishing())
            return;

        // Clears the verifying state that onOTPValidate set, before the response decides the new
        // status.
        int index = getStrongIdentifierIndex(Onemoney.selectedBanksList.get(createPOJOPosition));
        if (index != -1)
            Onemoney.selectedBanksList.get(createPOJOPosition).getIdentifiers().get(index).setVerifyStatus("");

        try {
            // The checks run in a fixed order: error, then a txnid key for a discovery result,
            // then a code key, then a status key for an OTP validation result, then failed. A body
            // holding both txnid and status is treated as a discovery result. Among codes, only
            // IDENTIFIER_NOT_VERIFIED changes anything: it clears the verified flag and sets
            // discovery_authentication_pending so the row asks for OTP.
            if (status == API_STATUS_ERROR) {
                OMError errorObject = new OMError(data);
                Onemoney.selectedBanksList.get(createPOJOPosition).setFailedMsg(
                        getString(CommonUtils.getErrorStringResFor(errorObject.getErrorCode(), key)));

                updateAdapterOnStatusUpdate(AccountVerificationActivity.FAILED,
                        Onemoney.selectedBanksList.get(createPOJOPosition));
            }
            else if (data.has(AccountVerificationActivity.TXNID))
                handleSuccessResponse(data, createPOJOPosition);
            else if (data.has(AccountVerificationActivity.CODE)) {
                if (data.getString(AccountVerificationActivity.CODE).equalsIgnoreCase("IDENTIFIER_NOT_VERIFIED")) {
                    Onemoney.selectedBanksList.get(createPOJOPosition).setStrongIdentifierVerified(false);
                    updateAdapterOnStatusUpdate("discovery_authentication_pending",
                            Onemoney.selectedBanksList.get(createPOJOPosition));
                }
            }
            else if (data.has(AccountVerificationActivity.STATUS))
                handleOtpSuccessResponse(data, createPOJOPosition);
            else
                updateAdapterOnStatusUpdate(AccountVerificationActivity.FAILED,
                        Onemoney.selectedBanksList.get(createPOJOPosition));
        }
        catch (JSONException e) {
            // Only getString on the code key can throw here; a body that also has a timestamp is
            // then handled as a discovery result.
            e.printStackTrace();
            if (data != null)
                if (data.has(AccountVerificationActivity.TIMESTAMP))
                    handleSuccessResponse(data, createPOJOPosition);
        }
    }

    /**
     * Sets the bank's failure text from the error code and request tag, marks it failed and closes
     * the wait dialog.
     */
    void handleErrorResponse(int createPOJOPosition, JSONObject err, String key) {
        OMError errorObject = new OMError(err);
        Onemoney.selectedBanksList.get(createPOJOPosition).setFailedMsg(
                getString(CommonUtils.getErrorStringResFor(errorObject.getErrorCode(), key)));

        updateAdapterOnStatusUpdate(AccountVerificationActivity.FAILED,
                Onemoney.selectedBanksList.get(createPOJOPosition));
        progressDialog.dismiss();
    }


    /**
     * Acts only while the bank's strong identifier is not flagged verified and the body has a
     * status key. A true status marks the identifier verified_identifier, sets fetching_accounts
     * and posts discovery again with the same identifiers; false clears the identifier status and
     * sets invalid_otp. A non-boolean status throws and is caught, leaving the row unchanged.
     */
    void handleOtpSuccessResponse(JSONObject response, int createPOJOPosition) {
        if (!Onemoney.selectedBanksList.get(createPOJOPosition).isStrongIdentifierVerified())
            if (response.has(AccountVerificationActivity.STATUS)) {
                try {
                    Boolean isSuccessful = response.getBoolean(AccountVerificationActivity.STATUS);
                    JSONObject requestObject;

                    Bank currentlySelectedBank = Onemoney.selectedBanksList.get(createPOJOPosition);
                    int index = getStrongIdentifierIndex(currentlySelectedBank);

                    if (index != -1)
                        if (isSuccessful) {
                            currentlySelectedBank.getIdentifiers().get(index).setVerifyStatus("verified_identifier");

                            requestObject = prepareJsonObject(currentlySelectedBank);
                            updateAdapterOnStatusUpdate("fetching_accounts", currentlySelectedBank);

                            mDiscoverVolleyService.postDataVolleyWithSession("API_ACC_DISC",
                                    Constants.API_ACC_DISC, requestObject, sessionId,
                                    getBankIndex(currentlySelectedBank.getBankName()));
                        }
                        else {
                            currentlySelectedBank.getIdentifiers().get(index).setVerifyStatus("");
                            updateAdapterOnStatusUpdate("invalid_otp",
                                    currentlySelectedBank);
                        }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * A size of -1 means the response has no DiscoveredAccounts array, so OTP is needed: the
     * discoverTokenRef, when present, is stored as the bank's OTP reference and the row waits for
     * OTP. A size of 3 sets discovered with the text "3 " followed by the accounts_fetched string.
     * A size of 0 marks the bank failed and stops.
     */
    private void handleSuccessResponse(JSONObject data, int createPOJOPosition) {
        int size = getVerificationAccounts(data);
        if (size == -1) {
            if (data.has(DISCOVER_TOKEN_REF)) {
                try {
                    String ref = data.getString(DISCOVER_TOKEN_REF);
                    Onemoney.selectedBanksList.get(createPOJOPosition).setOtpRefNumber(ref);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            updateAdapterOnStatusUpdate(
                    "discovery_authentication_pending", Onemoney.selectedBanksList.get(createPOJOPosition));
            return;
        }
        else if (size > 0) {
            updateAdapterOnStatusUpdate(AccountVerificationActivity.DISCOVERED,
                    Onemoney.selectedBanksList.get(createPOJOPosition));
            Onemoney.selectedBanksList.get(createPOJOPosition).setFailedMsg(
                    String.format("%d %s", size, getString(R.string.accounts_fetched)));
        }
        else {
            updateAdapterOnStatusUpdate(AccountVerificationActivity.FAILED,
                    Onemoney.selectedBanksList.get(createPOJOPosition));
            return;
        }

        // The discovered accounts are attached to the bank, the bank is added to the discovered
        // list, and setAlreadyLinkedAccounts then removes accounts the user already linked.
        ArrayList<LinkedAccountsModel> linkModels = getLinkAccountsModel(data, createPOJOPosition, size);
            /*
                put link accounts list in banks for further use
             */
        Onemoney.selectedBanksList.get(createPOJOPosition).setLinkModels(linkModels);
        Onemoney.discoveredaccountslist.add(Onemoney.selectedBanksList.get(createPOJOPosition));
        setAlreadyLinkedAccounts(createPOJOPosition, true);
    }

    /**
     * Builds one model for each of the first count entries; count comes from the array length, so
     * every entry is covered. If an entry is not an object, the exception is caught and the models
     * built so far are returned.
     */
    private ArrayList<LinkedAccountsModel> getLinkAccountsModel(JSONObject obj, int pos, int count) {
        ArrayList<LinkedAccountsModel> list = new ArrayList<>();
        try {
            if (obj.has(DISCOVERED_ACCOUNTS)) {
                JSONArray arrayList = obj.getJSONArray(DISCOVERED_ACCOUNTS);
                LinkedAccountsModel linkedAccountsModel;
                linkedAccountsModel = new LinkedAccountsModel();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = (JSONObject) arrayList.get(i);
                    linkedAccountsModel = generateLinkingObject(jsonObject);
                    list.add(linkedAccountsModel);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns -1 when the key is missing and the array length otherwise; a key holding something
     * other than an array is caught and gives 0.
     */
    private int getVerificationAccounts(JSONObject obj) {
        int accountCount = 0;
        if (obj.has(DISCOVERED_ACCOUNTS)) {
            try {
                JSONArray arrayList = obj.getJSONArray(DISCOVERED_ACCOUNTS);
                accountCount = arrayList.length();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
            return -1;

        return accountCount;
    }

    /**
     * Each field is copied only when its key exists, so a missing key leaves that field at the
     * model's default.
     */
    private LinkedAccountsModel generateLinkingObject(JSONObject jsonObject) {
        LinkedAccountsModel linkedAccountsModel = new LinkedAccountsModel();
        try {
            if (jsonObject.has(FI_TYPE)) {
                linkedAccountsModel.setFIType(jsonObject.getString(FI_TYPE));
            }
            if (jsonObject.has(AccountVerificationActivity.ACC_TYPE)) {
                linkedAccountsModel.setAccountType(jsonObject.getString(AccountVerificationActivity.ACC_TYPE));
            }
            if (jsonObject.has(AccountVerificationActivity.ACC_REF_NUMBER)) {
                linkedAccountsModel.setAccountNumber(jsonObject.getString(AccountVerificationActivity.ACC_REF_NUMBER));
            }
            if (jsonObject.has(AccountVerificationActivity.MASKED_ACC_NUMBER)) {
                linkedAccountsModel.setMaskedAccNumber(jsonObject.getString(AccountVerificationActivity.MASKED_ACC_NUMBER));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return linkedAccountsModel;
    }

    //get index of the selected bank with the given name
    private int getBankIndex(String bankName) {
        // Bank names are compared exactly, and the first match wins, so two selected banks with
        // the same name map to the first one's position.
        for (int i = 0; i < selectedBanksCount; i++) {
            if (Onemoney.selectedBanksList.get(i).getBankName().equals(bankName)) {
                return i;
            }
        }
        return -1;
    }

    private void setRecyclerView() {
        // The adapter gets the shared lists by reference and this activity as its listeners;
        // setBankAccounts calls this again, so a new adapter is attached after the linked accounts
        // are known.
        adapter = new AccountVerificationRecyclerAdapter(Onemoney.selectedBanksList, this,
                context, this, Onemoney.discoveredaccountslist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void setHeaderMessage() {
        // Shows step 02 of the flow with the discover and link message.
        financialInstructionsHeader.setPageNumberAndMessage(getString(R.string._02),
                getString(R.string.discover_and_link_accounts));
    }

    private void findViews() {
        recyclerView = findViewById(R.id.bank_details);
        financialInstructionsHeader = findViewById(R.id.financial_header);
        bottomSection = findViewById(R.id.bottom_section);
        dCount = findViewById(R.id.discovered_count);
        pCount = findViewById(R.id.pending_count);
        fCount = findViewById(R.id.failed_count);
        btnContinue = findViewById(R.id.btn_continue);
        accountVerificationLayout = findViewById(R.id.account_verification_layout);
        identifiersLayout = findViewById(R.id.identifiers_layout);
        noDataLayout = findViewById(R.id.identifiers_no_data_layout);
    }


    @Override
    public void onSetIdentifiersValues(Bank bank) {
        JSONObject requestObject = prepareJsonObject(bank);
        if (validateIdentifiers(bank)) {
            updateAdapterOnStatusUpdate(AccountVerificationActivity.PENDING, bank);
            mDiscoverVolleyService.postDataVolleyWithSession(
                    "API_ACC_DISC", Constants.API_ACC_DISC,
                    requestObject, sessionId,
                    getBankIndex(bank.getBankName())
            );
        }
        else
            updateAdapterOnStatusUpdate(null, bank);
    }

    /**
     * With one identifier, its own validity decides. With several, only the first STRONG
     * identifier decides and weak ones are ignored, so [weak valid, strong invalid] marks the
     * strong one INVALID_IDENTIFIER and returns false. With several identifiers and none strong it
     * returns false and sets no status.
     */
    private boolean validateIdentifiers(Bank bank) {
        boolean isValid = false;
        ArrayList<Identifier> identifierList = bank.getIdentifiers();
        if (identifierList.size() == 1) {
            if (identifierList.get(0).isValid()) {
                identifierList.get(0).setVerifyStatus(null);
                isValid = true;
            }
            else
                identifierList.get(0).setVerifyStatus("INVALID_IDENTIFIER");
        }
        else {
            for (int i = 0; i < identifierList.size(); i++) {
                if (identifierList.get(i).getIdentifierType().equalsIgnoreCase(AccountVerificationActivity.STRONG)) {
                    if (identifierList.get(i).isValid()) {
                        identifierList.get(i).setVerifyStatus(null);
                        isValid = true;
                    }
                    else
                        identifierList.get(i).setVerifyStatus("INVALID_IDENTIFIER");
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * The bank is found with indexOf, so it must be an element of the selected bank list; after
     * setting the status, the counters are recounted and the whole list redraws.
     */
    public void updateAdapterOnStatusUpdate(String status, Bank bank) {
        //update the status of current bank to react to changes in recycler adapter
        int index = Onemoney.selectedBanksList.indexOf(bank);
        Onemoney.selectedBanksList.get(index).setApiStatus(status);
        updateAPIStatusCount();
        adapter.notifyDataSetChanged();
    }


    private void updateAPIStatusCount() {
        int pendingCount = 0;
        int failedCount = 0;
        int discoveredCount = 0;
        // Null banks and null or empty statuses are skipped. For statuses [pending, discovered,
        // ALL_ACCOUNTS_LINKED] the counters read pending 1, discovered 1 and failed 0.
        for (int i = 0; i < selectedBanksCount; i++) {
            if (Onemoney.selectedBanksList.get(i) != null) {
                if (Onemoney.selectedBanksList.get(i).getApiStatus() != null && !Onemoney.selectedBanksList.get(i).getApiStatus().isEmpty()) {
                    if (Onemoney.selectedBanksList.get(i).getApiStatus().equalsIgnoreCase(AccountVerificationActivity.PENDING))
                        pendingCount++;
                    else if (Onemoney.selectedBanksList.get(i).getApiStatus().equalsIgnoreCase(AccountVerificationActivity.FAILED))
                        failedCount++;
                    else if (Onemoney.selectedBanksList.get(i).getApiStatus().equalsIgnoreCase(AccountVerificationActivity.DISCOVERED))
                        discoveredCount++;
                }
            }
        }
        dCount.setText(String.format(AccountVerificationActivity.INT, discoveredCount));
        pCount.setText(String.format(AccountVerificationActivity.INT, pendingCount));
        fCount.setText(String.format(AccountVerificationActivity.INT, failedCount));
    }


    /**
     * Builds {fipID: bank id, fips: [{data: [{type: name, value: value}, ...]}]} with a single
     * fips entry. Every identifier is included, weak ones too, in list order.
     */
    private JSONObject prepareJsonObject(Bank bank) {
        JSONObject mainObj = new JSONObject();
        JSONArray fipsArray = new JSONArray();
        JSONObject identityObj = new JSONObject();
        JSONArray identifiersArray = new JSONArray();

        for (int i = 0; i < bank.getIdentifiers().size(); i++) {
            JSONObject identifierObj = new JSONObject();
            try {
                identifierObj.put(TYPE, bank.getIdentifiers().get(i).getName());
                identifierObj.put(VALUE, bank.getIdentifiers().get(i).getValue());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            identifiersArray.put(identifierObj);

        }
        try {
            identityObj.put(DATA, identifiersArray);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        fipsArray.put(identityObj);
        try {
            mainObj.put(AccountVerificationActivity.FIP_ID, bank.getFipId());
            mainObj.put(FIPS, fipsArray);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObj;
    }

    /**
     * Other request codes and results change nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An ACCOUNT_LINKING result with RESULT_OK is passed on, and this screen closes as well.
        if (requestCode == Constants.IntentRequestCodes.ACCOUNT_LINKING && resultCode == RESULT_OK) {
            setResult(resultCode);
            this.finish();
        }
    }

    @Override
    public void onOTPValidate(Bank bank) {
        // Without a strong identifier nothing is sent. Otherwise the identifier shows as
        // verifying, the row moves to discovery_authentication, and the answer comes back to
        // accountVerificationHandler through its status key branch.
        int index = getStrongIdentifierIndex(bank);
        if (index != -1) {
            bank.getIdentifiers().get(index).setVerifyStatus("verifying_identifier");
            updateAdapterOnStatusUpdate("discovery_authentication",
                    bank);
            mDiscoverVolleyService.postDataVolleyWithSession(
                    "API_VALIDATE_IDENTIFIER_OTP", Constants.API_VALIDATE_IDENTIFIER_OTP,
                    prepareValidateIdentifierOTPRequest(bank), sessionId,
                    getBankIndex(bank.getBankName())
            );
        }
    }

    @Override
    public void showOtpInputPopup(Bank bank) {
        // Stored because the popup's listeners, set in onFragmentCreateView, send the OTP and
        // resend requests for this bank.
        currentlySelectedBank = bank;
        showOtpPopup();
    }

    @Override
    public void dismissOtpInputPopup() {
        if (popup != null)
            popup.dismiss();
    }

    private void showOtpPopup() {
        // Any open popup is closed first so only one OTP popup exists, and otp is reset so the new
        // popup accepts any code.
        dismissOtpInputPopup();
        popup = Popup.newInstance(R.layout.popup_consent_pin);
        otp = "";
        popup.show(getSupportFragmentManager(), LINK_ACCOUNT);
    }

    /**
     * Puts action type VERIFY_IDENTIFIER, the strong identifier's value and name, and the OTP
     * stored on the bank. The bank must have a strong identifier, which onOTPValidate checks
     * before calling.
     */
    public JSONObject prepareValidateIdentifierOTPRequest(Bank bank) {
        JSONObject request = new JSONObject();

        int index = getStrongIdentifierIndex(bank);
        try {
            request.put(AccountVerificationActivity.ACTION_TYPE, "VERIFY_IDENTIFIER");
            request.put(AccountVerificationActivity.IDENTIFIER_VALUE, bank.getIdentifiers().get(index).getValue());
            request.put(AccountVerificationActivity.IDENTIFIER_TYPE, bank.getIdentifiers().get(index).getName());
            request.put(AccountVerificationActivity.OTP, bank.getOtp());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /*
    For showing bottom section
     */
    @Override
    public void onVerifyOtp() {
        // Converts 90dp to pixels with rounding so the list can scroll clear of the bottom
        // section; at density 2.0 this is 180.5, cast to 180 pixels.
        bottomSection.setVisibility(View.VISIBLE);
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (90 * scale + 0.5f);
        accountVerificationLayout.setPadding(0, 0, 0, dpAsPixels);
    }


    /**
     * Rebuilds linkedAccountsList from scratch. Each entry must have every key read below; a
     * missing one throws, and the catch keeps the entries parsed so far and still rebuilds the
     * list. An entry whose account reference number is already in the list is skipped.
     */
    private void setBankAccounts(JSONObject data) {
        linkedAccountsList.clear();

        try {
            if (data.has(BANK_ACCOUNTS)) {
                JSONArray array = data.getJSONArray(BANK_ACCOUNTS);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    AllAccountsModel accountsModel = new AllAccountsModel();
                    accountsModel.setAccountId(object.getInt(USER_ACCOUNT_ID));
                    accountsModel.setAccountNumber(object.getString(ACCOUNT_REF_NUMBER));
                    accountsModel.setBankName(object.getString(FIP_NAME));
                    accountsModel.setBankID(object.getString(FIP_ID));
                    accountsModel.setMaskedAccountNumber(object.getString(MASKED_ACCOUNT_NUMBER));
                    accountsModel.setFIType(object.getString(LINKED_FI_TYPE));
                    accountsModel.setAccType(object.getString(ACCOUNT_TYPE));
                    boolean isExist = false;
                    for (int j = 0; j < linkedAccountsList.size(); j++) {
                        if (linkedAccountsList.get(j).getAccountNumber().equals(object.getString(ACCOUNT_REF_NUMBER))) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist)
                        linkedAccountsList.add(accountsModel);
                }
            }
            // Discoveries answered before this response are filtered now (not after going back).
            for (int i = 0; i < selectedBanksCount && !isFinishing(); i++)
                setAlreadyLinkedAccounts(i, true);
            // A new adapter is attached so rows redraw with the filtered discovered lists.
            setRecyclerView();
        }
        catch (JSONException e) {
            setRecyclerView();
            e.printStackTrace();
        }
    }


    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                // Only API_DASHBOARD responses are parsed, as linked accounts; every error closes
                // the dialog and shows a short toast.
                if (requestType.equals("API_DASHBOARD")) {
                    progressDialog.dismiss();
                    setBankAccounts(response);
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject errResponse, int requestCode) {
                progressDialog.dismiss();
                Toast.makeText(AccountVerificationActivity.this, "Server error", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /*
     * Filter out the discovered accounts and set "already linked" to selected bank if all.
     * */
    private void setAlreadyLinkedAccounts(int position, boolean isLinked) {
        // First pass: for each linked account and each discovered bank, the first discovered
        // account with the same account number is marked activated and removed from that bank's
        // list. Second pass: the discovered entry for the bank at position becomes discovered if
        // accounts remain; if none remain it becomes ALL_ACCOUNTS_LINKED and is removed from the
        // discovered list. With discovered [A, B] and linked [A], B remains; with linked [A, B],
        // the bank shows ALL_ACCOUNTS_LINKED. Every caller in this class passes true for isLinked.
        for (int linkedListIndex = 0; linkedListIndex < linkedAccountsList.size(); linkedListIndex++) {
            for (int j = 0; j < Onemoney.discoveredaccountslist.size(); j++) {
                if (Onemoney.discoveredaccountslist.get(j).getLinkModels() != null && Onemoney.discoveredaccountslist.get(j).getLinkModels().size() > 0) {
                    ArrayList<LinkedAccountsModel> discoveredAccountsModels = Onemoney.discoveredaccountslist.get(j).getLinkModels();
                    for (int k = 0; k < discoveredAccountsModels.size(); k++) {
                        if (linkedAccountsList.get(linkedListIndex).getAccountNumber().equals(discoveredAccountsModels.get(k).getAccountNumber())) {
                            discoveredAccountsModels.get(k).setActivated(true);
                            discoveredAccountsModels.remove(k);
                            break;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < Onemoney.discoveredaccountslist.size(); i++) {
            if (Onemoney.discoveredaccountslist.get(i).getBankId() == Onemoney.selectedBanksList.get(position).getBankId()) {
                if (Onemoney.discoveredaccountslist.get(i).getLinkModels() != null && Onemoney.discoveredaccountslist.get(i).getLinkModels().size() > 0)
                    updateAdapterOnStatusUpdate(AccountVerificationActivity.DISCOVERED, Onemoney.selectedBanksList.get(position));
                else {
                    if (isLinked)
                        updateAdapterOnStatusUpdate("ALL_ACCOUNTS_LINKED", Onemoney.selectedBanksList.get(position));
                    else updateAdapterOnStatusUpdate(null, Onemoney.selectedBanksList.get(position));
                    Onemoney.discoveredaccountslist.remove(i);
                }
            }
        }
    }

    @Override
    public void onAddAccountClicked(Bank bank, int position) {
        // Clears the bank's status so its row goes back to input, removes the entry at position
        // from the discovered list, and undoes the bottom section and padding set by onVerifyOtp.
        updateAdapterOnStatusUpdate(null, bank);
        Onemoney.discoveredaccountslist.remove(position);
        bottomSection.setVisibility(View.GONE);
        accountVerificationLayout.setPadding(0, 0, 0, 0);
    }

    /*
    Index of the bank's strong identifier, or -1 if it has none
     */
    public static int getStrongIdentifierIndex(Bank bank) {
        // Identifier types are compared ignoring case, and the first STRONG one is returned.
        ArrayList<Identifier> identifiers = bank.getIdentifiers();
        for (int i = 0; i < identifiers.size(); i++) {
            if (identifiers.get(i).getIdentifierType().equalsIgnoreCase(AccountVerificationActivity.STRONG)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFragmentCreateView() {
        // Called back by the popup to wire its views. The pin visibility is applied once at setup
        // and again on each checkbox click.
        View promptView = popup.getLayoutView();
        final TextView infoText = promptView.findViewById(R.id.tv_info_text);
        final TextView resendButton = promptView.findViewById(R.id.resend_button);
        final LinePinField otpField = promptView.findViewById(R.id.consent_pin);
        final CheckBox visibilityCheckBox = promptView.findViewById(R.id.toggle_password);
        final TextView header = promptView.findViewById(R.id.popup_header);
        header.setText(R.string.link_account_label);
        header.setVisibility(View.VISIBLE);
        infoText.setText(R.string.enter_otp);

        CommonService.togglePinVisibility(visibilityCheckBox, otpField);

        visibilityCheckBox.setOnClickListener(view -> {
            CommonService.togglePinVisibility(visibilityCheckBox, otpField);
        });

        otpField.setOnTextCompleteListener(text -> {
            // A completed code equal to the last one returns false and sends nothing; a new code
            // is stored on the bank and sent through the adapter, which returns true.
            if (!otp.equals(text)) {
                otp = text;
                CommonUtils.hideSoftKeyboard(context, otpField);
                currentlySelectedBank.setOtp(otp);
                adapter.sendVerifyOTPCall(otp, currentlySelectedBank, sessionId);
            }
            else
                return false;
            return true;
        });
        resendButton.setOnClickListener(view -> {
            // Resend asks the adapter to link the same bank again in RESEND_OTP mode.
            adapter.linkAccounts(currentlySelectedBank, AccountVerificationRecyclerAdapter.RESEND_OTP);
        });
    }

    @Override
    public void onDismissDialog() {
        // Closing the popup from inside goes through the same null-checked dismiss as the adapter
        // uses.
        dismissOtpInputPopup();
    }
}
