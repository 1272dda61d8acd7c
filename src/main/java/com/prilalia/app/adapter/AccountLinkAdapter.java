/*
 * Lists banks in a RecyclerView, each row holding a nested list of that bank's accounts, and
 * drives the linking flow. The user selects accounts, and the nested adapter reports each
 * selection through onSelectAccount; the user then taps link, which posts the selected, not yet
 * activated accounts. The link response either carries a URL for direct authentication or a
 * reference number that opens OTP entry. A completed OTP is verified with a second request, or the
 * accounts are activated at once for banks in the direct-activation list. Requests send the bank's
 * position in banksList as the request code, and it returns as statusCode in the callbacks, where
 * it indexes both banksList and viewHolders.
 */
package com.prilalia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.R;
import com.prilalia.app.component.ConfirmationAlertDialog;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.interfaces.OtpSuccessCallback;
import com.prilalia.app.interfaces.SelectLinkAccount;
import com.prilalia.app.model.Bank;
import com.prilalia.app.model.LinkedAccountsModel;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLinkAdapter extends RecyclerView.Adapter<AccountLinkAdapter.MyViewHolder> implements SelectLinkAccount {
    /**
     * JSON keys used in the link and OTP request bodies and in the link response.
     */
    public static final String ACC_REF_NUMBER = "accRefNumber";
    public static final String ACC_TYPE = "accType";
    public static final String AUTHENTICATOR_TYPE = "AuthenticatorType";
    public static final String DATA = "data";
    public static final String DISCOVERED_ACCOUNTS = "discoveredAccounts";
    public static final String FIP = "fip";
    public static final String FIPID = "FIPID";
    public static final String FIP_ID = "fipID";
    public static final String FIP_NAME = "FIPName";
    public static final String FI_TYPE = "FIType";
    public static final String LINK_REQUESTED = "linkRequested";
    public static final String MASKED_ACC_NUMBER = "maskedAccNumber";
    public static final String MESSAGE = "message";
    public static final String OTP = "otp";
    public static final String REF_NUMBER = "RefNumber";
    public static final String REF_URL = "refUrl";
    ArrayList<Bank> banksList = new ArrayList<>();
    /**
     * Holds only the holder created most recently; the callbacks use viewHolders instead.
     */
    MyViewHolder myViewHolder;
    /**
     * Kept index-aligned with banksList and filled in onBindViewHolder; a position whose row has
     * not been bound yet holds null.
     */
    ArrayList<MyViewHolder> viewHolders = new ArrayList<>();
    Context mContext;
    OtpSuccessCallback otpSuccessCallback;
    VolleyService mVolleyService;
    VolleyService mLinkVolleyService;
    VolleyResult mResultCallback;
    VolleyResult mLinkResultCallback;
    SharedPrefs prefs;
    /**
     * Read once when the adapter is built and sent with both the link and OTP requests.
     */
    String sessionId;
    SuccessFailureToaster successFailureToaster;

    public AccountLinkAdapter(Context mContext, ArrayList<Bank> banksList, OtpSuccessCallback otpSuccessListener) {
        this.mContext = mContext;
        this.banksList = banksList;
        this.otpSuccessCallback = otpSuccessListener;
        initVolleyService();
    }

    private void initVolleyService() {
        prefs = new SharedPrefs(mContext);
        sessionId = prefs.getSessionToken();
        //Initialize Link Accounts Volley Callbacks
        initLinkVolleyCallBack();
        mLinkVolleyService = new VolleyService(mLinkResultCallback, mContext);
        // Initialize Verify OTP Volley Callbacks
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, mContext);
    }

    private void initLinkVolleyCallBack() {
        mLinkResultCallback = new VolleyResult() {

            @Override
            public void notifySuccess(String requestType, JSONObject response, int statusCode) {
                // A link response without a data object causes no visible change.
                if (response.has(DATA)) {
                    try {
                        JSONObject data = response.getJSONObject(DATA);
                        String authenticatorType = "";
                        if(data.has(AUTHENTICATOR_TYPE))
                        {
                            authenticatorType = data.getString(AUTHENTICATOR_TYPE);
                        }
                        // statusCode carries the request code, the bank's position that
                        // linkAccounts sends; requestType is the fixed tag API_LINK_ACC.
                        if(authenticatorType.equals("DIRECT"))
                        {
                            // Direct authentication changes no row views; it only asks the user to
                            // continue in a web view.
                            handleDirectAuthentication(banksList.get(statusCode).getBankName(), data);
                        }
                        else {
                            int bankIndex = statusCode;
                            String refNumber;
                            // Example: a response for bank 1 that carries RefNumber stores the
                            // reference on banksList.get(1) for the later OTP body, marks its
                            // selected accounts linked, and swaps the link button for OTP entry in
                            // viewHolders.get(1). Without RefNumber the row stays as it is.
                            if (data != null && data.has(REF_NUMBER)) {
                                refNumber = String.valueOf(data.get(REF_NUMBER));
                                banksList.get(bankIndex).setOtpRefNumber(refNumber);
                                setLinkedTrueForBank(bankIndex);
                                viewHolders.get(bankIndex).otpWrapper.setVisibility(View.VISIBLE);
                                viewHolders.get(bankIndex).linkAccount.setVisibility(View.GONE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int statusCode) {
                // Link failures only show a failure toaster, chosen from the error code and
                // request type; the row keeps its current state.
                OMError omError = new OMError(error);
                successFailureToaster = new SuccessFailureToaster(mContext, "failure");
                successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
            }

        };
    }

    /**
     * A response without refUrl shows nothing. Choosing the positive button opens refUrl in a web
     * view, and cancelling does nothing.
     */
    private void handleDirectAuthentication(String bankName, final JSONObject data) throws JSONException {
        if(data.has(REF_URL)){
            final String refUrl = data.getString(REF_URL);
            String title = mContext.getString(R.string.account_linking);
            String description = mContext.getString(R.string.direct_auth_desc, bankName);
            String yesButton = mContext.getString(R.string.yes_continue);
            String noButton = mContext.getString(R.string.cancel);
            new ConfirmationAlertDialog(mContext,R.style.overlay_styles, title, description, true, yesButton, noButton, which -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    CommonUtils.openWebView(mContext,refUrl);
                }
            });
        }
    }

    /**
     * Selected accounts become linked, and a null selection counts as not selected.
     */
    private void setLinkedTrueForBank(int bankIndex) {
        // A null linked value is left as it is for accounts that were not selected.
        ArrayList<LinkedAccountsModel> linkModels = this.banksList.get(bankIndex).getLinkModels();
        for (int i = 0; i < linkModels.size(); i++) {
            LinkedAccountsModel accountsModel = linkModels.get(i);
            if (accountsModel.getSelected() != null) {
                if (accountsModel.getSelected())
                    accountsModel.setLinked(true);
            }
        }
    }

    /**
     * Returns the first position whose bank name matches exactly, or -1 when none matches.
     */
    private int getBankIndex(String bankName) {
        for (int i = 0; i < banksList.size(); i++) {
            if (banksList.get(i).getBankName().equals(bankName))
                return i;
        }
        return -1;
    }


    /**
     * Handles the OTP verification response for one bank, whose position sendVerifyOTPCall sends
     * as the request code (statusCode here).
     */
    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {

            @Override
            public void notifySuccess(String requestType, JSONObject response, int statusCode) {
                // statusCode is the bank position that sendVerifyOTPCall sent, so it selects the
                // row that submitted the OTP.
                int bankIndex = statusCode;
                MyViewHolder myViewHolder = viewHolders.get(bankIndex);
                try {
                    myViewHolder.failedMsg.setVisibility(View.GONE);
                    //Activate the bank
                    setBankActivation(banksList.get(bankIndex));

                    //Hide Verifying Text
                    myViewHolder.verifyingTxt.setVisibility(View.INVISIBLE);

                    myViewHolder.linkAccount.setVisibility(View.GONE);
                    myViewHolder.otpWrapper.setVisibility(View.GONE);

                    // The listener is told only after the bank's linked accounts are marked
                    // activated, and the nested list is then refreshed so that it shows them.
                    otpSuccessCallback.onVerifyOtp();
                    myViewHolder.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, JSONObject error, int statusCode) {
                // On a failed verification the row returns to OTP entry with the error text, and
                // the link button is relabelled resend; tapping it calls linkAccounts again to get
                // a new reference number.
                int index = statusCode;
                MyViewHolder myViewHolder = viewHolders.get(index);
                myViewHolder.verifyingTxt.setVisibility(View.INVISIBLE);
                myViewHolder.failedMsg.setVisibility(View.VISIBLE);
                OMError omError = new OMError(error);
                myViewHolder.failedMsg.setText(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
                myViewHolder.linkAccount.setVisibility(View.VISIBLE);
                myViewHolder.otpWrapper.setVisibility(View.VISIBLE);
                myViewHolder.linkAccount.setText(mContext.getString(R.string.resend_otp));
            }

        };
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_link_account_item, viewGroup, false);
        myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int i) {

        // Each bind resets the row: the error is hidden, verifying is invisible, and the link
        // button stays hidden until onSelectAccount sees a selection.
        Bank bank = banksList.get(i);
        Glide.with(mContext).
                load(bank.getBankLogoUrl()).
                placeholder(R.drawable.ic_empty_state).
                into(myViewHolder.bankLogo);
        myViewHolder.failedMsg.setVisibility(View.GONE);
        myViewHolder.bankName.setText(bank.getBankName());
        myViewHolder.linkAccount.setVisibility(View.GONE);
        myViewHolder.verifyingTxt.setVisibility(View.INVISIBLE);
        myViewHolder.linkAccount.setText(mContext.getString(R.string.link_accounts_label));
        // The nested adapter receives the bank's account list, this row's position and this
        // adapter as its selection callback, so its reports carry the bank index.
        myViewHolder.adapter = new AccountLinkBanksAdapter(mContext, bank.getLinkModels(), i, this);
        RecyclerView.LayoutManager linearLayout = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        myViewHolder.recyclerView.setLayoutManager(linearLayout);
        myViewHolder.recyclerView.setHasFixedSize(true);
        myViewHolder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        myViewHolder.recyclerView.setAdapter(myViewHolder.adapter);
        //Button Click Actions
        myViewHolder.linkAccount.setOnClickListener(view -> linkAccounts(bank));
        // Runs once the OTP field is full. canVerifyOtp is false only for banks in the
        // direct-activation list. For those banks the linked accounts are activated locally, and
        // no verify request is sent.
        myViewHolder.lineField.setOnTextCompleteListener(text -> {
            Boolean canVerifyOtp = canVerifyOtp(bank.getBankName());
            bank.setOtp(text);
            myViewHolder.linkAccount.setVisibility(View.GONE);
            //If bank cannot be directly activated invoke verify otp APIs so that banks can be activated.
            if (canVerifyOtp) {
                myViewHolder.verifyingTxt.setVisibility(View.VISIBLE);
                myViewHolder.linkAccount.setText(mContext.getString(R.string.resend_otp));
                // The button text is set to resend in advance, so that if verification fails,
                // notifyError only has to show the button again.
                sendVerifyOTPCall(text, bank, sessionId);
            } else {
                //Bank can be activated directly after linking accounts
                setBankActivation(bank);
                myViewHolder.otpWrapper.setVisibility(View.GONE);
                otpSuccessCallback.onVerifyOtp();
                myViewHolder.adapter.notifyDataSetChanged();
            }

            // The keyboard is hidden on both paths, after the request or the local activation.
            CommonUtils.hideSoftKeyboard(mContext, myViewHolder.lineField);
            return true;
        });
        //Put the holder at its bank's position in viewHolders so that views are accessed
        while (viewHolders.size() <= i)
            viewHolders.add(null);
        viewHolders.set(i, myViewHolder);
    }

    private void setBankActivation(Bank bank) {
        // Only accounts whose linked flag is true become activated; a null linked flag counts as
        // false.
        ArrayList<LinkedAccountsModel> fipList = bank.getLinkModels();
        for (int i = 0; i < fipList.size(); i++) {
            if (fipList.get(i).getLinked() != null) {
                if (fipList.get(i).getLinked())
                    fipList.get(i).setActivated(true);
            }
        }
    }

    /**
     * A new list is built on each call. The result is false only when bankName exactly equals its
     * single entry.
     */
    private Boolean canVerifyOtp(String bankName) {
        ArrayList<String> directActivationList = new ArrayList<>();
        directActivationList.add("IDFC Bank");
        return directActivationList.indexOf(bankName) == -1;
    }

    private void linkAccounts(Bank bank) {
        JSONObject linkAccObject = prepareObjectForLinkAccount(bank);
        // banksList.indexOf finds the bank through Bank.equals; that position is the request code
        // that returns as statusCode in mLinkResultCallback.
        mLinkVolleyService.postDataVolleyWithSession("API_LINK_ACC", Constants.API_LINK_ACC, linkAccObject, sessionId, banksList.indexOf(bank));
    }

    private JSONObject prepareObjectForLinkAccount(Bank bank) {
        JSONObject linkAccObject = new JSONObject();
        JSONArray linkedAccounts = new JSONArray();
        JSONObject bankObj = new JSONObject();
        try {
            LinkedAccountsModel account = null;
            ArrayList<LinkedAccountsModel> linkedAccountsList = bank.getLinkModels();
            for (int j = 0; j < linkedAccountsList.size(); j++) {

                // An account is sent when it is selected and not yet activated; a null activated
                // flag counts as not activated. Example: selected with null activated is sent,
                // selected and activated is skipped, and a null selection is skipped.
                if (( linkedAccountsList.get(j).getSelected() != null &&
                        linkedAccountsList.get(j).getSelected()) &&
                        (linkedAccountsList.get(j).isActivated() == null ||
                                !linkedAccountsList.get(j).isActivated())) {
                    account = bank.getLinkModels().get(j);
                    JSONObject obj = new JSONObject();
                    obj.put(FI_TYPE, account.getFIType());
                    obj.put(ACC_TYPE, account.getAccountType());
                    obj.put(ACC_REF_NUMBER, account.getAccountNumber());
                    obj.put(MASKED_ACC_NUMBER, account.getMaskedAccNumber());
                    obj.put(LINK_REQUESTED, true);
                    linkedAccounts.put(obj);
                }
            }


            // The discoveredAccounts array is sent even when it is empty.
            linkAccObject.put(DISCOVERED_ACCOUNTS, linkedAccounts);
            bankObj.put(FIP_NAME, bank.getBankName());
            bankObj.put(FIPID, bank.getBankId());
            linkAccObject.put(FIP, bankObj);
        } catch (JSONException e) {
            // If a put fails, whatever was built so far is still returned and posted.
            e.printStackTrace();
        }
        return linkAccObject;
    }

    private void sendVerifyOTPCall(String otp, Bank bank, String authToken) {
        // The OTP body carries the reference number stored from the link response, so linkAccounts
        // must have succeeded for this bank first.
        mVolleyService.postDataVolleyWithSession("API_ACCOUNTS_OTP", Constants.API_ACCOUNTS_OTP, prepareOTPObject(otp, bank), authToken, banksList.indexOf(bank));
    }

    private JSONObject prepareOTPObject(String otp, Bank bank) {
        JSONObject object = new JSONObject();
        try {
            object.put(OTP, otp);
            object.put(REF_NUMBER, bank.getOtpRefNumber());
            object.put(FIP_ID, bank.getFipId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public int getItemCount() {
        return banksList.size();
    }

    @Override
    public void onSelectAccount(LinkedAccountsModel model, int bankIndex) {
        // At least one selected account shows the link button. In both cases the OTP entry is
        // hidden, so changing the selection closes any pending OTP step for that bank.
        int selectableItemCount = getSelectableItemCount(bankIndex);
        if (selectableItemCount >= 1) {
            viewHolders.get(bankIndex).linkAccount.setVisibility(View.VISIBLE);
            viewHolders.get(bankIndex).otpWrapper.setVisibility(View.GONE);
        } else {
            viewHolders.get(bankIndex).linkAccount.setVisibility(View.GONE);
            viewHolders.get(bankIndex).otpWrapper.setVisibility(View.GONE);
        }
    }

    private int getSelectableItemCount(int bankIndex) {
        int count = 0;
        ArrayList<LinkedAccountsModel> linkModels = this.banksList.get(bankIndex).getLinkModels();
        for (int i = 0; i < linkModels.size(); i++) {
            if (linkModels.get(i).getSelected() != null) {
                if (linkModels.get(i).getSelected())
                    count++;
            }
        }
        return count;
    }

    /**
     * The nested adapter field is set in onBindViewHolder, not in the constructor.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView bankLogo;
        TextView bankName;
        RecyclerView recyclerView;
        AccountLinkBanksAdapter adapter;
        Button linkAccount;
        RelativeLayout otpWrapper;
        LinePinField lineField;
        TextView verifyingTxt;
        TextView failedMsg;
        LinearLayout bankItem;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            bankLogo = itemView.findViewById(R.id.iv_bank);
            bankName = itemView.findViewById(R.id.bank);
            recyclerView = itemView.findViewById(R.id.link_accounts_recycler);
            linkAccount = itemView.findViewById(R.id.send_otp);
            otpWrapper = itemView.findViewById(R.id.otp_wrapper);
            lineField = itemView.findViewById(R.id.lineField);
            verifyingTxt = itemView.findViewById(R.id.verifying);
            bankItem = itemView.findViewById(R.id.bank_link_item);
            failedMsg = itemView.findViewById(R.id.failure_msg);
        }
    }
}
