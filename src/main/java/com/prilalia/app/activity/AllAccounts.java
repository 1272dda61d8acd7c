/*
 * Loads the user's linked bank accounts, asks for each account's balance and lists them in a
 * RecyclerView. It also lets the user delink an account after entering a consent PIN. getData
 * sends a GET request, and its reply goes to setBankAccounts, which rebuilds the shared list.
 * requestForBalance then sends one POST request per account. The balance callbacks write into the
 * matching list entry, and setAdapater binds the list only once responseCount catches up with
 * requestCount. Delinking follows this order: consentConfirm shows the popup, onFragmentCreateView
 * wires the PIN field, confirmDelinkAccount asks for confirmation, and deLinkAccount sends the
 * request, after which a successful reply reloads the list through getData.
 */
package com.prilalia.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.adapter.AllAccountsAdapter;
import com.prilalia.app.component.ConfirmationAlertDialog;
import com.prilalia.app.component.Popup;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.interfaces.PopupActions;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.InternetStatus;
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
 * The Popup listener makes onFragmentCreateView run when the consent popup's view exists, which is
 * where its PIN field gets wired.
 */
public class AllAccounts extends SuperActivity implements View.OnClickListener, Popup.OnFragmentInteractionListener {

    RecyclerView allAccountsRecycler;
    LinearLayout addNewAccount;
    Context context;
    SharedPrefs sharedPrefs;
    VolleyService mVolleyService;
    VolleyResult mResultCallback;
    ProgressDialog progressDialog;
    /**
     * Shared by the dashboard parse, the balance callbacks and the adapter; entries are changed in
     * place as balances arrive.
     */
    ArrayList<AllAccountsModel> list = new ArrayList<>();
    TextView headerText;
    /**
     * requestCount counts the balance requests sent in a round and responseCount counts the
     * replies, successful or failed; both return to 0 once they match. accountId keeps the account
     * chosen in consentConfirm until the PIN has been entered.
     */
    int accountId, requestCount = 0, responseCount = 0;
    /**
     * sessionId is sent with every request; consentPin is filled from the popup before
     * deLinkAccount sends it.
     */
    String sessionId, consentPin;
    Popup dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_accounts);
        context = this;
        setToolBar(R.string.account_blc);
        // Must precede getData, which sends sessionId with its request.
        getToken();
        initViewComponents();
        registrationClickListener();
        recyclerAdapter();
        // Must run before getData, otherwise mVolleyService is still null when the request is
        // made.
        initializeVolleyService();
        // When offline, no request is sent and the list stays unbound.
        if (InternetStatus.isInternetOn(this)) {
            getData();
        } else {
            InternetStatus.offlineAlert(this);
        }

    }

    /**
     * Getting token value
     */
    private void getToken() {
        sharedPrefs = new SharedPrefs(this);
        // Read once here and reused for all later requests, including the balance and delink
        // requests.
        sessionId = sharedPrefs.getSessionToken();
    }

    /**
     * Init all view components.
     */
    private void initViewComponents() {
        allAccountsRecycler = findViewById(R.id.all_accounts_recycler);
        headerText = findViewById(R.id.tv_id_header);
        addNewAccount = findViewById(R.id.add_new);
        // One dialog is shared by the list load, the balance round and the delink request.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * View components items click listeners.
     */
    private void registrationClickListener() {
        addNewAccount.setOnClickListener(this);
    }

    /**
     * Recycler view item handling.
     */
    private void recyclerAdapter() {
        RecyclerView.LayoutManager balanceTransactionMgr = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        allAccountsRecycler.setLayoutManager(balanceTransactionMgr);
    }

    /**
     * GET - Method call fetching the linked bank accounts.
     */
    private void getData() {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The "GETCALL" tag sends the reply to setBankAccounts in notifySuccess; the request code
        // 0 is never checked.
        mVolleyService.getDataVolleyWithSession("GETCALL", Constants.API_DASHBOARD, sessionId, 0);
    }

    /**
     * Initializing the volley call.
     */
    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    /**
     * Volley network response and error handling call.
     */
    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {

                // Replies are routed by the request-type string given when each request was made,
                // not by request code.
                if (requestType.equals("POSTCALL")) {
                    // Balance digits follow a fixed 10-character prefix
                    ++responseCount;
                    // The reply is matched to a list entry by account number; a number that is not
                    // in the list updates nothing but still counts as a response.
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            if (list.get(i).getAccountNumber().equals(response.getString("accNumber"))) {
                                // The remaining digits get a decimal point before the last two:
                                // "150075" becomes "1500.75".
                                list.get(i).setBalance(addDecimalToBalance(response.getString("balance").substring(10)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The response is already counted, so setAdapater below still runs
                            // after a parse error.
                            progressDialog.dismiss();
                        }
                    }
                    setAdapater();

                }
                if (requestType.equals("POSTCALL_KOTAK")) {
                    ++responseCount;
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            if (list.get(i).getAccountNumber().equals(response.getString("accNumber"))) {
                                // This endpoint's balance is stored exactly as received, with no
                                // prefix removed and no decimal point added.
                                list.get(i).setBalance(response.getString("balance"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                    setAdapater();

                }
                if (requestType.equals("GETCALL")) {
                    progressDialog.dismiss();
                    // setBankAccounts leads to requestForBalance, which shows the dialog again for
                    // the balance round.
                    setBankAccounts(response);
                }
                if (requestType.equals("API_DELINK_ACCOUNT")) {
                    progressDialog.dismiss();
                    // After a delink, the whole list is reloaded from the server, which resets
                    // every balance to "NA" until new replies arrive.
                    dialog.dismiss();
                    getData();
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                // Failed balance requests still count toward responseCount, so the list is shown
                // even when some balances fail; those accounts keep "NA".
                if (requestType.equals("POSTCALL") || requestType.equals("POSTCALL_KOTAK")) {
                    ++responseCount;
                    setAdapater();
                }
                progressDialog.dismiss();
            }
        };
    }

    /*
     * Setting adapter after the balance response received
     * */
    private void setAdapater() {
        // With 3 accounts, requestCount is 3, and only the third reply, success or error, binds
        // the adapter, with every balance filled in so far.
        if (requestCount == responseCount) {
            progressDialog.dismiss();
            // Resetting lets the next round, for example after a delink reload, count from zero.
            requestCount = 0;
            responseCount = 0;
            AllAccountsAdapter allAccountsAdapter = new AllAccountsAdapter(AllAccounts.this, list);
            allAccountsRecycler.setAdapter(allAccountsAdapter);
        }
    }

    /**
     * Setting all the bank accounts
     *
     * @param response json object
     */
    private void setBankAccounts(JSONObject response) {
        // Cleared first, so a reload does not keep accounts from the previous reply.
        list.clear();
        try {
            JSONArray bankAccountsJSONArray = response.getJSONArray("bankAccounts");
            for (int i = 0; i < bankAccountsJSONArray.length(); i++) {
                JSONObject object = bankAccountsJSONArray.getJSONObject(i);
                AllAccountsModel allAccountsModel = new AllAccountsModel();
                // Each account shows "NA" until its balance reply sets a value.
                allAccountsModel.setBalance("NA");
                // Any type other than exactly "SAVINGS" is labelled as a current account.
                if (object.getString("accountType").equals("SAVINGS")) {
                    allAccountsModel.setAccount("Savings Account");
                } else {
                    allAccountsModel.setAccount("Current Account");
                }
                allAccountsModel.setResponse("");
                allAccountsModel.setAccountId(object.getInt("userAccountID"));
                allAccountsModel.setAccountNumber(object.getString("accountRefNumber"));
                allAccountsModel.setBankName(object.getString("FIPName"));
                allAccountsModel.setAccountType(object.getString("accountType"));

                boolean isExist = false;

                // Duplicate check by accountRefNumber: only the first entry with a given number is
                // kept.
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getAccountNumber().equals(object.getString("accountRefNumber"))) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    list.add(allAccountsModel);
                }
            }

            // An empty list sets the no-accounts header; requestForBalance still runs and binds
            // the empty list.
            if (list.size() == 0) {
                headerText.setText(R.string.no_accounts_are_linked);
            }

            // A missing JSON field throws before this line, so no balance round runs and no
            // adapter is set for that reply.
            requestForBalance();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling balance request method
     * based on the condition of bank name.
     */
    private void requestForBalance() {
        progressDialog.show();
        for (int position = 0; position < list.size(); position++) {
            // An exact match on the bank name picks the endpoint and the reply tag; every other
            // name takes the else branch.
            if (list.get(position).getBankName().equals("ICICI Bank")) {
                // Both branches increment, so after the loop requestCount equals list.size().
                ++requestCount;
                JSONObject balanceRequestParams = new JSONObject();
                JSONObject account = new JSONObject();
                try {
                    account.put("accNumber", list.get(position).getAccountNumber());
                    balanceRequestParams.put("Account", account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = Constants.FIP_DATA_URL_8602 + "datarequest";
                mVolleyService.postDataVolleyWithSession("POSTCALL", url, balanceRequestParams, sessionId, 0);

            } else {
                ++requestCount;
                JSONObject balanceRequestParams = new JSONObject();
                JSONObject account = new JSONObject();
                try {
                    account.put("accNumber", list.get(position).getAccountNumber());
                    balanceRequestParams.put("Account", account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = Constants.FIP_DATA_URL_8603 + "balancerequest";
                mVolleyService.postDataVolleyWithSession("POSTCALL_KOTAK", url, balanceRequestParams, sessionId, 0);
            }

        }
        // Only true when the list is empty, because no callback will ever arrive to call
        // setAdapater.
        if (requestCount == 0) {
            progressDialog.dismiss();
            AllAccountsAdapter allAccountsAdapter = new AllAccountsAdapter(this, list);
            allAccountsRecycler.setAdapter(allAccountsAdapter);
        }
    }

    /**
     * Delink the respective account
     * @param accountId (account id)
     */
    private void deLinkAccount(int accountId) {
        progressDialog.show();
        // The message is set after show() and still shows the please_wait text.
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        JSONObject delinkAccountJson = new JSONObject();
        JSONArray accountIds = new JSONArray();
        try {
            // The body carries the PIN and a one-element accountIds array.
            delinkAccountJson.put("consentPin", consentPin);
            accountIds.put(accountId);
            delinkAccountJson.put("accountIds", accountIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success is handled by the "API_DELINK_ACCOUNT" branch; an error only dismisses the
        // progress dialog.
        mVolleyService.postDataVolleyWithSession("API_DELINK_ACCOUNT", Constants.API_DELINK_ACCOUNT, delinkAccountJson, sessionId, 0);
    }

    /**
     * Showing consent pin popup
     * for delinking the account
     */
    public void consentConfirm(int delAccId) {
        dialog = Popup.newInstance(R.layout.popup_consent_pin);
        dialog.show(getSupportFragmentManager(), "ICICI_BANK_ACCOUNT");
        // Stored because the PIN callback runs later and needs to know which account to delink.
        accountId = delAccId;
    }

    @Override
    public void onFragmentCreateView() {
        // getLayoutView is used here, in the callback that runs once the popup has created its
        // view.
        View promptView = dialog.getLayoutView();
        TextView infoText = promptView.findViewById(R.id.tv_info_text);
        LinePinField consentPin = promptView.findViewById(R.id.consent_pin);
        CheckBox togglePinVisibilityCheckbox = promptView.findViewById(R.id.toggle_password);
        TextView headerText = promptView.findViewById(R.id.popup_header);
        headerText.setText(R.string.account_delink_label);
        headerText.setVisibility(View.VISIBLE);
        infoText.setText(R.string.enter_the_consent_pin);
        // Called once at the start to apply the checkbox's initial state, then again on each
        // click.
        CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPin);
        togglePinVisibilityCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPin);
            }
        });
        consentPin.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String enteredText) {
                // The AllAccounts.this qualifier is needed because the local LinePinField named
                // consentPin hides the String field.
                AllAccounts.this.consentPin = enteredText;
                if (dialog != null)
                    dialog.dismiss();
                // A second confirmation is shown before any network request is made.
                confirmDelinkAccount(accountId);
                return false;
            }
        });
    }


    @Override
    public void onDismissDialog() {

    }


    private void confirmDelinkAccount(int accountId) {
        final String deLinkConfirmAlert = context.getString(R.string.delink_confirm);
        final String yesBtn = context.getString(R.string.yes);
        final String noBtn = context.getString(R.string.no);
        new ConfirmationAlertDialog(AllAccounts.this, R.style.overlay_styles, "", deLinkConfirmAlert, true,
                yesBtn, noBtn, new PopupActions() {
            @Override
            public void onPopupActions(int type) {
                // Any other button leaves the account linked, with the entered PIN kept in the
                // field.
                if (type == Dialog.BUTTON_POSITIVE) {
                    deLinkAccount(accountId);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_new) {
            // Opens the bank list screen so the user can link another account.
            Intent goTOInstitution = new Intent(this, BanksListActivity.class);
            startActivity(goTOInstitution);
        }
    }

    /**
     * Puts a decimal point before the last two characters: "150075" becomes "1500.75" and "75"
     * becomes ".75". The input must have at least 2 characters, otherwise substring throws
     * StringIndexOutOfBoundsException.
     */
    private String addDecimalToBalance(String balance) {
        String beforeDecimal = balance.substring(0, balance.length() - 2);
        String afterDecimal = balance.substring(balance.length() - 2);
        return beforeDecimal + "." + afterDecimal;
    }
}
