/*
 * Drives a list of banks through account discovery, OTP entry and account linking. Each bank row
 * shows an identifier form through InputFieldRecyclerAdapter, and it also shows a list of accounts
 * through AccountLinkBanksAdapter once the bank is discovered. The layout of a row is chosen from
 * the bank's apiStatus on every bind. Linking runs in two requests: linkAccounts posts the
 * selected, not yet activated accounts, and the link callback stores the returned reference number
 * and asks the host to show an OTP popup. sendVerifyOTPCall then posts that OTP, and on a true
 * status the accounts marked linked become activated and the rows are redrawn. Rows come from
 * bankArrayList, but request positions index banksList, and viewHolders, otpSentCount and the
 * latest AccountLinkBanksAdapter are shared by the binding code and both network callbacks.
 */
package com.prilalia.app.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.component.ConfirmationAlertDialog;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.interfaces.AddAnotherAccountCallback;
import com.prilalia.app.interfaces.IdentifiersCallback;
import com.prilalia.app.interfaces.InputTextChange;
import com.prilalia.app.interfaces.OtpSuccessCallback;
import com.prilalia.app.interfaces.SelectLinkAccount;
import com.prilalia.app.model.Bank;
import com.prilalia.app.model.Identifier;
import com.prilalia.app.model.LinkedAccountsModel;
import com.prilalia.app.model.OMError;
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

public class AccountVerificationRecyclerAdapter
        extends RecyclerView.Adapter<AccountVerificationRecyclerAdapter.MyViewHolder>
        implements InputTextChange, SelectLinkAccount {

    /**
     * JSON keys for the request bodies and for parsing responses. FIPID is the key inside the link
     * request's fip object, while FIP_ID is the key used in the OTP request.
     */
    public static final String ACC_TYPE = "accType";
    public static final String ACC_REF_NUMBER = "accRefNumber";
    public static final String LINK_REQUESTED = "linkRequested";
    public static final String FI_TYPE = "FIType";
    public static final String MASKED_ACC_NUMBER = "maskedAccNumber";
    public static final String DISCOVERED_ACCOUNTS = "discoveredAccounts";
    public static final String FIP_NAME = "FIPName";
    public static final String FIP_ID = "fipID";
    public static final String FIPID = "FIPID";
    public static final String STRONG = "STRONG";
    public static final String AUTHENTICATOR_TYPE = "AuthenticatorType";
    public static final String REF_NUMBER = "RefNumber";
    public static final String STATUS = "status";
    public static final String OTP = "otp";
    public static final String DATA = "data";
    /**
     * Toast codes for showToast, and send/resend codes for linkAccounts. They are only compared
     * with each other, never sent to the server.
     */
    public static final int ERROR = 101;
    public static final int ACCOUNT_LINK = 765;
    public static final Integer SEND_OTP = 990;
    public static final Integer RESEND_OTP = 108;
    /**
     * Lower-case status values, matched against apiStatus only after toLowerCase in
     * onBindViewHolder.
     */
    public static final String DISCOVERED = "discovered";
    public static final String FAILED = "failed";
    public static final String PENDING = "pending";
    public static final String FIP = "fip";
    public static final String REF_URL = "refUrl";
    /**
     * Counts link requests in the current send/resend run. linkAccounts resets it to 1 for any
     * status other than RESEND_OTP and increments it on a resend. The link callback shows the
     * resend toast only when it is above 1, and opens the OTP popup only when it equals 1.
     */
    int otpSentCount = 1;
    AddAnotherAccountCallback addAnotherAccountCallback;
    ProgressDialog progressDialog;
    /**
     * Last count from getSelectableItemCount, stored by onSelectAccount.
     */
    int selectedCount;
    /**
     * Rows that the adapter displays; adapter positions index this list.
     */
    ArrayList<Bank> bankArrayList;
    Activity mActivity;
    Context mContext;
    InputFieldRecyclerAdapter adapter;
    IdentifiersCallback identifiersCallback;
    InputTextChange inputTextChange;
    adapterInteractionListener adapterInteractionListener;
    /**
     * Banks that network bank positions index into, through getBankIndex. The verify callback maps
     * from this list back to a row with indexOf.
     */
    ArrayList<Bank> banksList;
    VolleyService mVolleyService;
    VolleyService mLinkVolleyService;
    VolleyResult mResultCallback;
    VolleyResult mLinkResultCallback;
    SharedPrefs prefs;
    String sessionId;
    /**
     * Holders indexed by adapter position, filled in onBindViewHolder; callbacks fetch a row's
     * views from here.
     */
    ArrayList<MyViewHolder> viewHolders = new ArrayList<>();
    SuccessFailureToaster successFailureToaster;
    OtpSuccessCallback otpSuccessCallback;
    /**
     * Returns the index of the first identifier whose type equals STRONG ignoring case, or -1 when
     * none does. onBindViewHolder passes the result straight to get() for the OTP statuses, so
     * those statuses rely on the bank having a strong identifier.
     */
    public static int getStrongIdentifierIndex(Bank bank){
        ArrayList<Identifier> identifiers = bank.getIdentifiers();
        for (int i = 0; i < identifiers.size(); i++) {
            if (identifiers.get(i).getIdentifierType().equalsIgnoreCase(STRONG)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Replaced each time a discovered row binds, so the verify callback refreshes the adapter of
     * whichever discovered row was bound last.
     */
    AccountLinkBanksAdapter accountLinkBanksAdapter;

    /**
     * Both lists are cast to ArrayList, so callers must pass ArrayList instances. The context is
     * cast to adapterInteractionListener, so it must implement that interface. The progress dialog
     * is built once, cannot be cancelled by the user, and is shown for each request.
     */
    public AccountVerificationRecyclerAdapter(List<Bank> items, Activity activity, Context context,
                                              IdentifiersCallback interactionListener, List<Bank> banks,
                                              OtpSuccessCallback otpSuccessCallback,AddAnotherAccountCallback addAnotherAccountCallback) {
        bankArrayList = (ArrayList<Bank>) items;
        mActivity = activity;
        mContext = context;
        inputTextChange = this;
        // The adapter registers itself as the InputTextChange receiver, so identifier edits in the
        // nested form come back to onInputTextChange.
        identifiersCallback = interactionListener;
        adapterInteractionListener = (AccountVerificationRecyclerAdapter.adapterInteractionListener) context;
        banksList = (ArrayList<Bank>) banks;
        initVolleyService();
        this.otpSuccessCallback = otpSuccessCallback;
        this.addAnotherAccountCallback = addAnotherAccountCallback;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Each callback is created before its VolleyService, because the service receives the callback
     * field's value at construction; swapping the order would hand it null. The session token is
     * read once here and reused by linkAccounts.
     */
    private void initVolleyService() {
        prefs = new SharedPrefs(mContext);
        sessionId = prefs.getSessionToken();
        initLinkVolleyCallBack();
        mLinkVolleyService = new VolleyService(mLinkResultCallback, mContext);
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, mContext);
    }

    /**
     * Marks every selected account of banksList[position] as linked once the link request returns
     * a reference number. A null selected flag counts as unselected. setBankActivation later turns
     * these linked accounts into activated ones.
     */
    private void setLinkedTrueForBank(int position) {
        ArrayList<LinkedAccountsModel> linkAccounts = banksList.get(position).getLinkModels();

        for (int pos = 0; pos < linkAccounts.size(); pos++) {
            LinkedAccountsModel linkedAccountsModel = linkAccounts.get(pos);
            if(linkedAccountsModel.getSelected()!=null && linkedAccountsModel.getSelected()) {
                linkedAccountsModel.setLinked(true);
            }
        }
    }

    /**
     * Finds the first bank with an exactly equal name, or returns -1. This index travels with each
     * request and returns as bankPosition in the callbacks, so banks with the same name resolve to
     * the first one.
     */
    private int getBankIndex(String bankName) {
        for (int pos = 0; pos < banksList.size(); pos++) {
            Bank bank = banksList.get(pos);
            if (bank.getBankName().equals(bankName)) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Activates every account already marked linked. It runs after a successful OTP verification,
     * so only accounts included in the last link request become activated.
     */
    private void setBankActivation(Bank item) {
        ArrayList<LinkedAccountsModel> linkAccounts = item.getLinkModels();

        for (int pos = 0; pos < linkAccounts.size(); pos++) {
            if (linkAccounts.get(pos).getLinked() != null) {
                if (linkAccounts.get(pos).getLinked()) {
                    linkAccounts.get(pos).setActivated(true);
                }
            }

        }

    }

    /**
     * Callback for the OTP verification request.
     */
    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int bankPosition) {
                dismissProgressDialog();
                // bankPosition comes from getBankIndex, which is an index into banksList, while
                // viewHolders follows bankArrayList, so the holder is found by that bank.
                MyViewHolder viewHolder = viewHolders.get(bankArrayList.indexOf(banksList.get(bankPosition)));
                // The link OTP pin field is made numeric and focusable again on every response,
                // whether the status is true or false.
                viewHolder.lineField.setInputType(InputType.TYPE_CLASS_NUMBER);
                viewHolder.lineField.setFocusable(true);
                viewHolder.lineField.setFocusableInTouchMode(true);
                try {
                    //Check whether the response is with success or not.
                    boolean status = response.getBoolean(STATUS);
                    // A false status changes nothing but the row refresh below. On true, the popup
                    // closes, the accounts are activated, the row's link controls are reset to
                    // grey and unclickable, and the host is told through onVerifyOtp.
                    if (status) {
                        adapterInteractionListener.dismissOtpInputPopup();
                        showToast(ACCOUNT_LINK, null, null);
                        viewHolder.otpFailedMsg.setVisibility(View.GONE);
                        setBankActivation(banksList.get(bankPosition));
                        viewHolder.verifyingText.setVisibility(View.INVISIBLE);
                        viewHolder.linkAccount.setText(R.string.link_account_label);
                        viewHolder.linkAccount.setTag(0);
                        viewHolder.linkAccount.setClickable(false);
                        viewHolder.linkAccount.setTextColor(mContext.getResources().getColor(R.color.colorGreyLight));
                        viewHolder.otpWrapper.setVisibility(View.GONE);
                        otpSuccessCallback.onVerifyOtp();
                        accountLinkBanksAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A missing or non-boolean status lands here and is only logged, so neither
                    // the toast nor the activation happens.
                    e.printStackTrace();
                }

                // Runs in every case, rebinding all rows so they pick up the new activation flags.
                notifyDataSetChanged();



            }

            @Override
            public void notifyError(String requestType, JSONObject error, int bankPosition) {
                dismissProgressDialog();
                showToast(ERROR, requestType, error);
            }
        };
    }

    /**
     * Callback for the link request. It either starts a direct authentication in a web page or
     * stores the OTP reference number.
     */
    private void initLinkVolleyCallBack() {
        mLinkResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int bankPosition) {
                dismissProgressDialog();
                // A count above 1 means this response answers a resend, so the user is told a new
                // OTP was sent.
                if(otpSentCount>1) {
                    showToast(RESEND_OTP, null, null);
                }
                dismissProgressDialog();
                JSONObject jObject = null;
                if (response.has(DATA)) {
                    try {
                        jObject = response.getJSONObject(DATA);
                        // Defaults to empty, so a response without the key falls through to the
                        // reference-number path.
                        String authType = "";
                        if (jObject.has(AUTHENTICATOR_TYPE)) {
                            authType = jObject.getString(AUTHENTICATOR_TYPE);
                        }

                        // For DIRECT authentication no OTP is used. The user confirms a dialog,
                        // and the positive button opens refUrl in a web view. The early return
                        // skips the reference-number handling, so no accounts are marked linked
                        // here.
                        if (authType.equals("DIRECT")) {

                            if (jObject.has(REF_URL)) {
                                String refUrl = jObject.getString(REF_URL);
                                String title = mContext.getString(R.string.account_linking);
                                String message = mContext.getString(R.string.direct_auth_desc, banksList.get(bankPosition).getBankName());
                                String positiveBtn = mContext.getString(R.string.yes_continue);
                                String negativeBtn = mContext.getString(R.string.cancel);
                                new ConfirmationAlertDialog(mContext, R.style.overlay_styles,
                                        title, message, true, positiveBtn, negativeBtn, which -> {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        CommonUtils.openWebView(mContext,refUrl);
                                    }
                                });
                            }
                            return;
                        }
                        if (jObject != null && jObject.has(REF_NUMBER)) {
                            // String.valueOf on get() turns either a numeric or a string reference
                            // into text. prepareOTPObject later sends it back with the OTP.
                            String refNumber = String.valueOf(jObject.get(REF_NUMBER));
                            banksList.get(bankPosition).setOtpRefNumber(refNumber);
                            setLinkedTrueForBank(bankPosition);
                            // The popup opens only for the first send; on a resend the popup
                            // already open keeps being used.
                            if (otpSentCount == 1) {
                                adapterInteractionListener.showOtpInputPopup(banksList.get(bankPosition));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void notifyError(String requestType, JSONObject err, int bankPosition) {
                dismissProgressDialog();
                showToast(ERROR, requestType, err);

            }
        };
    }


    /**
     * RESEND_OTP and ACCOUNT_LINK give success toasts. Any other code is treated as an error: an
     * OMError is built from the error JSON, and the message resource is looked up from its error
     * code together with the request type.
     */
    private void showToast(int toastType, String requestType, JSONObject error) {
        successFailureToaster = new SuccessFailureToaster(mContext, "success");
        if (toastType == RESEND_OTP) {
            successFailureToaster.showDialog(R.string.an_otp_is_sent_again_to_your_registered_mobile);
        } else if (toastType == ACCOUNT_LINK) {
            successFailureToaster.showDialog(R.string.account_linked_successfully);
        } else {
            OMError omError = new OMError(error);
            successFailureToaster = new SuccessFailureToaster(mContext, "failure");
            successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
        }
    }

    /**
     * Guarded so the callbacks can call it even when the dialog is not showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_account_verification_item, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Binds bankArrayList[position] and picks the row layout from apiStatus. Each row gets a fresh
     * identifier adapter and has its holder recorded in viewHolders.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Bank data = bankArrayList.get(position);
        holder.bankName.setText(data.getBankName());
        // The link OTP area starts hidden on every bind, so any refresh closes it.
        holder.otpWrapper.setVisibility(View.GONE);
        if(data.getFIs()!=null && data.getFIs().size()>0){
            // Each FI type is mapped to a label by getFisData, and the labels are joined with ",
            // ".
            holder.accountType.setText(getFisData(data));
        }
        else{
            holder.accountType.setText("");
        }
        // The click passes both the bank and its row position to the host.
        holder.addAnotherAccount.setOnClickListener(v->{
            addAnotherAccountCallback.onAddAccountClicked(data,position);
        });
        Glide.with(mActivity)
                .load(data.getBankLogoUrl())
                .placeholder(R.drawable.ic_empty_state)
                .into(holder.bankLogo);
        // A non-null status shows the status wrapper first; each branch then adjusts the views it
        // needs.
        if (data.getApiStatus() != null) {
            holder.apiStatusWrapper.setVisibility(View.VISIBLE);
            holder.banksListLayout.setVisibility(View.GONE);
            holder.successMsg.setVisibility(View.GONE);
            holder.otpFailedMsg.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            // The first three branches compare the lower-cased status, so "Discovered" matches
            // DISCOVERED. The later branches compare exactly and are case-sensitive, so a status
            // like "Invalid_OTP" reaches the final else and shows Send OTP.
            if (data.getApiStatus().toLowerCase().equals(DISCOVERED)) {
                holder.recyclerView.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(mContext.getString(R.string.discovered_txt));
                holder.statusImage.setImageResource(R.drawable.ic_verified);
                holder.successMsg.setVisibility(View.VISIBLE);
                // For a discovered bank, the message stored as failedMsg is shown in the success
                // text view.
                if (data.getFailedMsg() != null) {
                    holder.successMsg.setText(data.getFailedMsg());
                } else {
                    holder.successMsg.setVisibility(View.GONE);
                }
                holder.failedMsg.setVisibility(View.GONE);
                holder.otpLayout.setVisibility(View.GONE);
                holder.sendOTP.setVisibility(View.GONE);
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.colorSuccess));
                holder.banksListLayout.setVisibility(View.VISIBLE);
                 // The new adapter gets this row's position and this adapter as SelectLinkAccount,
                 // so ticking an account calls onSelectAccount with this row's position.
                 accountLinkBanksAdapter = new AccountLinkBanksAdapter(mContext, data.getLinkModels(), position,this);
                setLinkAccountsRecyclerview(holder);
                data.setDisable(false);
            } else if (data.getApiStatus().toLowerCase().equals(PENDING)) {
                holder.successMsg.setVisibility(View.GONE);
                holder.failedMsg.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.drawable.ic_loader);
                holder.statusText.setText(mContext.getString(R.string.pending_txt));
                holder.otpLayout.setVisibility(View.GONE);
                holder.sendOTP.setVisibility(View.GONE);
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.color_097aff));
                // Only the pending status sets the disable flag. The loop after these branches
                // copies the flag onto every identifier of the bank.
                data.setDisable(true);
            } else if (data.getApiStatus().toLowerCase().equals(FAILED)) {
                holder.successMsg.setVisibility(View.GONE);
                holder.failedMsg.setVisibility(View.VISIBLE);
                if (data.getFailedMsg() != null) {
                    holder.failedMsg.setText(data.getFailedMsg());
                } else {
                    holder.failedMsg.setVisibility(View.GONE);
                }
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(mContext.getString(R.string.failed_txt));
                holder.statusImage.setImageResource(R.drawable.ic_failed);
                holder.otpLayout.setVisibility(View.GONE);
                holder.sendOTP.setVisibility(View.VISIBLE);
                holder.sendOTP.setText(R.string.discover);
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.colorFailed));
                data.setDisable(false);
            } else if (data.getApiStatus().equals("discovery_authentication")) {
                holder.otpLayout.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                // The strong identifier's value is filled into the OTP-sent message.
                holder.otpSendToText.setText(String.format(mContext.getResources().getString(R.string.an_otp_sent_to_mobile), data.getIdentifiers().get(getStrongIdentifierIndex(data)).getValue()));
                holder.sendOTP.setVisibility(View.INVISIBLE);
            } else if (data.getApiStatus().equals("discovery_authentication_pending")){
                holder.otpLayout.setVisibility(View.VISIBLE);
                holder.sendOTP.setVisibility(View.VISIBLE);
                holder.otpSendToText.setText(String.format(mContext.getResources().getString(R.string.an_otp_sent_to_mobile), data.getIdentifiers().get(getStrongIdentifierIndex(data)).getValue()));
                holder.statusImage.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                holder.sendOTP.setText(R.string.resend_otp);
            } else if (data.getApiStatus().equals("invalid_otp")) {
                holder.otpLayout.setVisibility(View.VISIBLE);
                holder.otpError.setText(mContext.getResources().getString(R.string.invalid_otp));
                holder.sendOTP.setVisibility(View.VISIBLE);
                holder.sendOTP.setText(R.string.resend_otp);
            } else if(data.getApiStatus().equals("fetching_accounts")) {

                holder.otpError.setText(mContext.getText(R.string.fetching_account_details));
                holder.otpError.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));

            }else if (data.getApiStatus().equals("ALL_ACCOUNTS_LINKED")){
                holder.failedMsg.setVisibility(View.VISIBLE);
                holder.failedMsg.setText(R.string.all_accounts_for_this_identifier_are_already_linked);
                holder.successMsg.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.apiStatusWrapper.setVisibility(View.GONE);
                holder.otpLayout.setVisibility(View.GONE);
                holder.sendOTP.setVisibility(View.VISIBLE);
                holder.sendOTP.setText(R.string.discover);
                data.setDisable(false);

            } else{
                holder.otpLayout.setVisibility(View.GONE);
                holder.sendOTP.setVisibility(View.VISIBLE);
                holder.sendOTP.setText(R.string.send_otp);
            }
        } else {
            holder.failedMsg.setVisibility(View.GONE);
            holder.successMsg.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.apiStatusWrapper.setVisibility(View.GONE);
            holder.otpLayout.setVisibility(View.GONE);
            holder.sendOTP.setVisibility(View.VISIBLE);
            holder.banksListLayout.setVisibility(View.GONE);
            holder.sendOTP.setText(R.string.discover);
            data.setDisable(false);
        }
        // The flag is copied before the identifier adapter is built below, so that adapter sees
        // the current value.
        for (int pos = 0; pos < data.getIdentifiers().size(); pos++) {
            Identifier identifierInfo = data.getIdentifiers().get(pos);
            identifierInfo.setDisable(data.getDisable());
        }

        holder.item.setBackgroundResource(R.color.white);
        // When the pin is complete, the OTP is stored on the bank and the host validates it
        // through onOTPValidate.
        holder.otpInput.setOnTextCompleteListener(enteredText -> {
            CommonUtils.hideSoftKeyboard(mContext, holder.otpInput);
            data.setOtp(enteredText);
            adapterInteractionListener.onOTPValidate(data);
            return false;
        });
        // Whatever its label (Discover, Send OTP or Resend OTP), the button always hands the bank
        // to identifiersCallback.
        holder.sendOTP.setOnClickListener(v -> {
            identifiersCallback.onSetIdentifiersValues(data);
        });
        // The link button always starts a new send, which resets otpSentCount to 1.
        holder.linkAccount.setOnClickListener(v -> {
            linkAccounts(data,SEND_OTP);
            holder.otpFailedMsg.setVisibility(View.GONE);

        });

        // The link button starts grey and unclickable on each bind; onSelectAccount enables it
        // once an account is selected.
        holder.linkAccount.setTag(0);
        holder.linkAccount.setClickable(false);
        holder.linkAccount.setTextColor(mContext.getResources().getColor(R.color.colorGreyLight));
        // The row position and apiStatus are passed along, so identifier edits report back with
        // this bank's row index.
        adapter = new InputFieldRecyclerAdapter(mContext, data.getIdentifiers(), inputTextChange, position, data.getApiStatus());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        holder.recyclerView.setLayoutManager(mLayoutManager);
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerView.setAdapter(adapter);
        // viewHolders is kept parallel to adapter positions, because the network callbacks and
        // onSelectAccount look holders up by bank position. Each bind puts its holder at its
        // position, so a rebind replaces the earlier holder there.
        while (viewHolders.size() <= position)
            viewHolders.add(null);
        viewHolders.set(position, holder);
    }

    /**
     * Installs the accountLinkBanksAdapter field, so it must be called right after that field is
     * set for this row, as onBindViewHolder does.
     */
    public void setLinkAccountsRecyclerview(MyViewHolder holder){
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        holder.linkAccountsRecyclerView.setLayoutManager(mLayoutManager);
        holder.linkAccountsRecyclerView.setHasFixedSize(true);
        holder.linkAccountsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.linkAccountsRecyclerView.setAdapter(accountLinkBanksAdapter);
        checkAlreadyLinkedAccount();
    }

    /**
     * Scans the shared Onemoney.discoveredaccountslist for any activated account. On the first one
     * found it calls onVerifyOtp once and leaves both loops; if none is found nothing happens.
     */
    private void checkAlreadyLinkedAccount(){
        Boolean isLinked = false;
        for (int pos = 0; pos < Onemoney.discoveredaccountslist.size(); pos++) {
            ArrayList<LinkedAccountsModel> linkModels = Onemoney.discoveredaccountslist.get(pos).getLinkModels();
            for (int j = 0; j < linkModels.size(); j++) {
                LinkedAccountsModel linkedAccountsModel = linkModels.get(j);
                if(linkedAccountsModel.isActivated() !=null && linkedAccountsModel.isActivated()){
                    isLinked = true;
                    otpSuccessCallback.onVerifyOtp();
                    break;
                }
            }
            if(isLinked){
                break;
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return bankArrayList.size();
    }

    /**
     * Called by the identifier form. A normal edit writes the text into the identifier at bankPos
     * and identifierPos. A reset instead clears the bank's status and message, so its next bind
     * falls back to the no-status Discover layout.
     */
    @Override
    public void onInputTextChange(String identifierText,
                                  int identifierPos, int bankPos, Boolean isReset, Boolean isPatternMatched) {
        if (!isReset) {
            Identifier identifierObject = bankArrayList.get(bankPos).getIdentifiers().get(identifierPos);
            identifierObject.setValue(identifierText);
        } else {
            bankArrayList.get(bankPos).setApiStatus(null);
            bankArrayList.get(bankPos).setFailedMsg(null);
        }
    }

    /**
     * Called when an account is ticked or unticked in a discovered row. It recounts the selections
     * and resets the row's link OTP area and pin field. bankPos must be a row that has been bound,
     * because the views come from viewHolders.
     */
    @Override
    public void onSelectAccount(LinkedAccountsModel model, int bankPos) {
        selectedCount = getSelectableItemCount(bankPos);
        viewHolders.get(bankPos).linkAccount.setText(R.string.link_account_label);
        viewHolders.get(bankPos).linkAccount.setTag(0);
        viewHolders.get(bankPos).otpWrapper.setVisibility(View.GONE);
        viewHolders.get(bankPos).otpFailedMsg.setVisibility(View.GONE);
        viewHolders.get(bankPos).lineField.setText("");

        // Example: three accounts selected, one of them already activated, gives a count of 2, so
        // the button becomes clickable and blue. A result of -1, when no matching bank is found,
        // falls to the else branch and the button stays disabled.
        if (selectedCount >= 1) {
            viewHolders.get(bankPos).linkAccount.setClickable(true);
            viewHolders.get(bankPos).linkAccount.setTextColor(mContext.getResources().getColor(R.color.color_097aff));
            viewHolders.get(bankPos).otpWrapper.setVisibility(View.GONE);
        } else {
            viewHolders.get(bankPos).linkAccount.setClickable(false);
            viewHolders.get(bankPos).linkAccount.setTextColor(mContext.getResources().getColor(R.color.colorGreyLight));
            viewHolders.get(bankPos).otpWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the FIP id of Onemoney.selectedBanksList[bankPos] and finds the first bank in
     * banksList with the same id. It then counts that bank's accounts that are selected but not
     * activated, which is the same filter prepareObjectForLinkAccount uses. It returns -1 when no
     * bank matches.
     */
    private int getSelectableItemCount(int bankPos) {
        int sCount = 0;
        for (int i = 0; i < banksList.size(); i++) {
            if (Onemoney.selectedBanksList.get(bankPos).getFipId().equals(banksList.get(i).getFipId())) {
                ArrayList<LinkedAccountsModel> linkModels = banksList.get(i).getLinkModels();
                int selectionSize = linkModels.size();
                for (int j = 0; j < selectionSize; j++) {
                    LinkedAccountsModel account = linkModels.get(j);
                    if (account.getSelected() != null && account.getSelected()) {
                        if (account.isActivated() == null || !account.isActivated()) {
                            sCount++;
                        }
                    }
                }
                return sCount;
            }
        }
        return -1;
    }

    /**
     * Example: one send followed by two resends sets the counter to 1, 2 and 3. The second and
     * third responses each show the resend toast, and only the first opens the popup. The response
     * comes back to mLinkResultCallback with the banksList index of this bank.
     */
    public void linkAccounts(Bank bank, int status) {
        if (status == RESEND_OTP) {
            otpSentCount++;
        } else {
            otpSentCount = 1;
        }
        progressDialog.show();
        JSONObject object = prepareObjectForLinkAccount(bank);
        mLinkVolleyService.postDataVolleyWithSession("API_LINK_ACC",
                Constants.API_LINK_ACC, object, sessionId, getBankIndex(bank.getBankName()));
    }


    /**
     * Builds the link request. discoveredAccounts holds every selected, not yet activated account,
     * with its FI type, account type, account number as accRefNumber, masked number and
     * linkRequested set to true. The fip object carries the bank name and FIP id. With no such
     * accounts the array is sent empty. A JSONException is logged and the partly built object is
     * still returned.
     */
    private JSONObject prepareObjectForLinkAccount(Bank bank) {
        JSONObject mainObject = new JSONObject();
        JSONArray accountsArray = new JSONArray();
        JSONObject fipObj = new JSONObject();


        try {
            ArrayList<LinkedAccountsModel> linkModels = bank.getLinkModels();
            for (int i = 0; i < linkModels.size(); i++) {
                LinkedAccountsModel linkedAccountsModel = linkModels.get(i);
                if (linkedAccountsModel.getSelected() != null) {
                    if (linkedAccountsModel.getSelected()) {
                        if (linkedAccountsModel.isActivated() == null || !linkedAccountsModel.isActivated()) {
                            JSONObject linkedAccountsObj = new JSONObject();

                            linkedAccountsObj.put(FI_TYPE,linkedAccountsModel.getFIType());
                            linkedAccountsObj.put(ACC_TYPE, linkedAccountsModel.getAccountType());
                            linkedAccountsObj.put(ACC_REF_NUMBER, linkedAccountsModel.getAccountNumber());
                            linkedAccountsObj.put(MASKED_ACC_NUMBER, linkedAccountsModel.getMaskedAccNumber());
                            linkedAccountsObj.put(LINK_REQUESTED, true);
                            accountsArray.put(linkedAccountsObj);
                        }
                    }
                }

            }
            mainObject.put(DISCOVERED_ACCOUNTS, accountsArray);
            fipObj.put(FIP_NAME,bank.getBankName());
            fipObj.put(FIPID,bank.getFipId());
            mainObject.put(FIP,fipObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject;
    }

    /**
     * Uses the session passed in rather than the stored sessionId. The response goes to
     * mResultCallback with the banksList index of the bank.
     */
    public void sendVerifyOTPCall(String enteredText, Bank item,
                                  String session) {
        progressDialog.show();
        mVolleyService.postDataVolleyWithSession("API_ACCOUNTS_OTP",
                Constants.API_ACCOUNTS_OTP, prepareOTPObject(enteredText, item),
                session, getBankIndex(item.getBankName()));
    }

    /**
     * Pairs the entered OTP with the reference number saved from the link response and the bank's
     * FIP id.
     */
    private JSONObject prepareOTPObject(String enteredText, Bank item) {
        JSONObject object = new JSONObject();
        try {
            object.put(OTP, enteredText);
            object.put(REF_NUMBER, item.getOtpRefNumber());
            object.put(FIP_ID, item.getFipId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Turns each FI type of the bank into its display string. For example, two types give their
     * two labels joined as "label1, label2".
     */
    private String getFisData(Bank item) {
        List<String> list = new ArrayList<>();
        ArrayList<String> data = item.getFIs();
        for (int i = 0; i < data.size(); i++) {
            String accTitle = data.get(i);
           int stringResource = CommonUtils.getFiAccTypeStringResource(accTitle);
            list.add(mContext.getString(stringResource));
        }
        return TextUtils.join(", ", list);
    }

    /**
     * Implemented by the context passed to the constructor. showOtpInputPopup runs after a link
     * request returns a reference number, dismissOtpInputPopup runs after a successful
     * verification, and onOTPValidate runs when a row's pin field is completed.
     */
    public interface adapterInteractionListener {
        void showOtpInputPopup(Bank data);

        void dismissOtpInputPopup();

        void onOTPValidate(Bank bank);
    }

    /**
     * Caches one row's views. The fields are package-visible so the adapter and its callbacks can
     * change them directly through viewHolders.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView bankLogo;
        TextView bankName;
        TextView accountType;
        RecyclerView recyclerView;
        ImageView statusImage;
        TextView statusText;
        RelativeLayout apiStatusWrapper;
        TextView successMsg;
        TextView failedMsg;
        TextView otpFailedMsg;
        LinearLayout item;
        LinePinField otpInput;
        TextView otpSendToText;
        LinearLayout otpLayout;
        TextView otpError;
        TextView sendOTP;
        RecyclerView linkAccountsRecyclerView;
        RelativeLayout banksListLayout;
        TextView linkAccount;
        RelativeLayout otpWrapper;
        LinePinField lineField;
        TextView verifyingText;
        TextView addAnotherAccount;


        /**
         * Each view is looked up once by id from layout_account_verification_item, so any id
         * missing from that layout leaves its field null.
         */
        public MyViewHolder(View view) {
            super(view);
            bankLogo = view.findViewById(R.id.iv_bank);
            bankName = view.findViewById(R.id.bank);
            accountType = view.findViewById(R.id.type);
            recyclerView = view.findViewById(R.id.input_recycler);
            statusImage = view.findViewById(R.id.verify_image);
            statusText = view.findViewById(R.id.verify_status);
            apiStatusWrapper = view.findViewById(R.id.api_status_wrapper);
            successMsg = view.findViewById(R.id.status);
            failedMsg = view.findViewById(R.id.failed_text);
            otpFailedMsg = view.findViewById(R.id.otp_failed_text);
            item = view.findViewById(R.id.item);
            otpInput = view.findViewById(R.id.otp_input);
            otpSendToText = view.findViewById(R.id.otp_send_to_txt);
            otpLayout = view.findViewById(R.id.otp_input_wrapper);
            otpError = view.findViewById(R.id.otp_error_text);
            sendOTP = view.findViewById(R.id.send_otp);
            linkAccountsRecyclerView = view.findViewById(R.id.link_accounts_recycler);
            banksListLayout = view.findViewById(R.id.banks_list_layout);
            linkAccount = view.findViewById(R.id.send_otp_to_link);
            otpWrapper = view.findViewById(R.id.link_otp_wrapper);
            lineField = view.findViewById(R.id.lineField);
            verifyingText = view.findViewById(R.id.verifying);
            addAnotherAccount = view.findViewById(R.id.add_another_account);
        }
    }


}
