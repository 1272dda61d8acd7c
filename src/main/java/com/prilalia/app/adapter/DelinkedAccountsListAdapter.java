/*
 * Shows the accounts that are not yet linked in a RecyclerView, with header rows between groups of
 * account rows, and runs a link flow on each account row. Tapping a row's link label posts that
 * account to the link endpoint. The reply either offers a web view for direct authentication or
 * reveals that row's OTP entry. A completed OTP is posted with the reference number from the link
 * reply, and its reply updates the row. Both posts send the acting row's position as the request
 * code, and the reply handlers use it to find that row's holder in viewHolders, which
 * onBindViewHolder fills by position.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.component.ConfirmationAlertDialog;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.fragments.DelinkedAccountsFragment;
import com.prilalia.app.interfaces.OtpSuccessCallback;
import com.prilalia.app.interfaces.PopupActions;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.Bank;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelinkedAccountsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: SECTION_VIEW for rows whose model is a header,
     * CONTENT_VIEW for account rows.
     */
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;
    /**
     * JSON keys for the link and OTP request bodies. REF_NUMBER, AUTHENTICATOR_TYPE and REF_URL
     * are also read from the link reply.
     */
    public static final String DISCOVERED_ACCOUNTS = "discoveredAccounts";
    public static final String OTP = "otp";
    public static final String LINK_REQUESTED = "linkRequested";
    public static final String REF_NUMBER = "RefNumber";
    public static final String FI_TYPE = "FIType";
    public static final String ACC_TYPE = "accType";
    public static final String ACC_REF_NUMBER = "accRefNumber";
    public static final String MASKED_ACC_NUMBER = "maskedAccNumber";
    public static final String FIP = "fip";
    public static final String FIP_NAME = "FIPName";
    public static final String FIP_ID = "fipID";
    public static final String FIPID = "FIPID";
    public static final String REF_URL = "refUrl";
    public static final String AUTHENTICATOR_TYPE = "AuthenticatorType";
    /**
     * Position of the row that last tapped its link label or completed its OTP. Both linkAccounts
     * and sendVerifyOTPCall send it as the request code, so the matching reply comes back with the
     * same position.
     */
    int clickedItem;
    OtpSuccessCallback otpSuccessCallback;
    String sessionId;
    Bank selectedBank;
    /**
     * Read in onCreateViewHolder and onBindViewHolder, and binding stops if it has been cleared.
     * The reply handlers and dialogs use the strong context field instead.
     */
    WeakReference<Context> mContextWeakReference;
    Context context;
    VolleyService mVolleyService, mLinkVolleyService;
    VolleyResult mResultCallback, mLinkResultCallback;
    SuccessFailureToaster successFailureToaster;
    SharedPrefs prefs;
    DelinkedAccountsFragment fragment;
    /**
     * Holders kept at their adapter position. Header positions are padded with null and never
     * filled, so only account positions hold a holder.
     */
    ArrayList<ItemViewHolder> viewHolders = new ArrayList<>();
    ArrayList<AllAccountsModel> mAccountsList;
    /**
     * One-slot array so the row lambdas can replace the account they share. It holds the row whose
     * link was tapped or whose OTP was entered last; each row's OTP listener first puts its own
     * account here.
     */
    final AllAccountsModel[] accountsModel = new AllAccountsModel[1];
    /**
     * A single Bank reused by every row. setBankDetails overwrites its name, id and link models on
     * each tap and each entered OTP, and the OTP listener stores the code and its row's ref number
     * on it. linkAccounts also makes selectedBank point at this same object.
     */
    final Bank bank = new Bank();


    /**
     * banksList is not stored; bank details come from Onemoney.banksList in setBankDetails.
     * fragment must be a DelinkedAccountsFragment, or the cast throws ClassCastException.
     */
    public DelinkedAccountsListAdapter(ArrayList<AllAccountsModel> accountsList, final ArrayList<Bank> banksList, Context context, Fragment fragment, OtpSuccessCallback otpSuccessCallback) {
        this.mAccountsList = accountsList;
        mContextWeakReference = new WeakReference<>(context);
        this.fragment = (DelinkedAccountsFragment) fragment;
        this.otpSuccessCallback = otpSuccessCallback;
        this.context = context;
        initVolleyService();
    }

    /**
     * Each callback is built before its VolleyService, because the service receives the callback
     * at construction. Building the service first would hand it a null callback. The session token
     * is read once here and reused for every request.
     */
    private void initVolleyService() {
        prefs = new SharedPrefs(context);
        sessionId = prefs.getSessionToken();
        initLinkVolleyCallBack();
        mLinkVolleyService = new VolleyService(mLinkResultCallback, context);
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, context);
    }

    /**
     * Handles the reply to a link request. requestType is the bank name given as the tag in
     * linkAccounts, and position is the tapped row, sent there as the request code.
     */
    private void initLinkVolleyCallBack() {
        mLinkResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int position) {
                try {
                    // Defaults to empty, so a reply with no AuthenticatorType takes the OTP path.
                    String authType = "";
                    if (response.has(AUTHENTICATOR_TYPE)) {
                        authType = response.getString(AUTHENTICATOR_TYPE);
                    }
                    if (authType.equals("DIRECT")) {
                        handleDirectAuthentication(requestType, response);
                    } else {
                        // The OTP views open on the row that was tapped, even with several
                        // accounts of one bank.
                        if (response != null && response.has(REF_NUMBER)) {
                            // String.valueOf accepts the reference whether the JSON holds it as a
                            // string or as a number.
                            String refNum = String.valueOf(response.get(REF_NUMBER));
                            // Kept on the row's account, so that row's OTP goes back with it.
                            mAccountsList.get(position).setLinkRefNumber(refNum);
                            setLinkedTrueForBank(position);
                            viewHolders.get(position).arrowView.setVisibility(View.VISIBLE);
                            viewHolders.get(position).otpWrapper.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int position) {
                // The error code and the bank-name tag are mapped to a string resource, which a
                // failure toaster shows. The row's views are not changed.
                OMError err = new OMError(error);
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(err.getErrorCode(), requestType));
            }
        };
    }

    /**
     * Acts only when the reply carries refUrl; otherwise nothing is shown. The bank name fills the
     * dialog body. Only the positive button opens the URL in a web view, and other buttons take no
     * action here.
     */
    private void handleDirectAuthentication(String requestType, JSONObject response) throws JSONException {
        if (response.has(REF_URL)) {
            final String refUrl = response.getString(REF_URL);
            String dialogHeader = context.getString(R.string.account_linking);
            String bodyText = context.getString(R.string.direct_auth_desc, requestType);
            String positiveBtnText = context.getString(R.string.yes_continue);
            String negativeBtnText = context.getString(R.string.cancel);
            new ConfirmationAlertDialog(context, R.style.overlay_styles, dialogHeader, bodyText,
                    true, positiveBtnText, negativeBtnText, new PopupActions() {
                @Override
                public void onPopupActions(int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            CommonUtils.openWebView(context, refUrl);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Marks the row's account as linked in the model. No notify call follows, so the screen
     * changes only through the direct view updates in the link reply handler.
     */
    private void setLinkedTrueForBank(int position) {
        mAccountsList.get(position).setIsLinked(true);
    }

    /**
     * Handles the reply to OTP verification for the row whose position was sent as the request
     * code.
     */
    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int position) {
                // On success the row's failure, verifying and OTP views are hidden and the owner
                // is told through onVerifyOtp. Any exception thrown here is caught and printed.
                ItemViewHolder myViewHolder = viewHolders.get(position);
                try {
                    myViewHolder.failedMsg.setVisibility(View.GONE);
                    setBankActivation(selectedBank);
                    myViewHolder.verifyingTxt.setVisibility(View.GONE);
                    myViewHolder.arrowView.setVisibility(View.GONE);
                    myViewHolder.otpWrapper.setVisibility(View.GONE);
                    otpSuccessCallback.onVerifyOtp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int position) {
                // On failure the verifying text is hidden and the mapped error shows in the row.
                // The OTP views stay visible so the user can enter the code again.
                int index = position;
                viewHolders.get(index).verifyingTxt.setVisibility(View.GONE);
                viewHolders.get(index).failedMsg.setVisibility(View.VISIBLE);
                OMError err = new OMError(error);
                viewHolders.get(index).failedMsg.setText(context.getString(CommonUtils.getErrorStringResFor(err.getErrorCode(), requestType)));
                viewHolders.get(index).arrowView.setVisibility(View.VISIBLE);
                viewHolders.get(index).otpWrapper.setVisibility(View.VISIBLE);
            }

        };
    }

    private int getBankIndex(String bankName) {
        int index = -1;
        for (int i = 0; i < mAccountsList.size(); i++) {
            if (mAccountsList.get(i).getBankName() != null && mAccountsList.get(i).getBankName().equals(bankName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setBankActivation(Bank bank) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // May be null. ItemViewHolder's constructor accepts it but does not read it.
        Context context = mContextWeakReference.get();
        if (viewType == SECTION_VIEW) {
            return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recycler_header, parent, false));
        }

        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_accounts_row, parent, false), context);
    }

    @Override
    public int getItemViewType(int position) {
        if (mAccountsList.get(position).isHeader())
            return SECTION_VIEW;

        return CONTENT_VIEW;
    }

    /**
     * Copies the link models, name and id of the Onemoney.banksList entry whose name equals the
     * account's bank name. If several entries match, the last one wins. If none match, bank keeps
     * the values it already held.
     */
    public void setBankDetails(Bank bank, AllAccountsModel accountsModel) {
        for (int i = 0; i < Onemoney.banksList.size(); i++) {
            if (accountsModel.getBankName().equals(Onemoney.banksList.get(i).getBankName())) {
                bank.setLinkModels(Onemoney.banksList.get(i).getLinkModels());
                bank.setBankName(Onemoney.banksList.get(i).getBankName());
                bank.setBankId(Onemoney.banksList.get(i).getBankId());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Context mContext = mContextWeakReference.get();

        // A cleared context skips binding entirely, so the holder keeps whatever it showed before.
        if (mContext == null)
            return;

        if (getItemViewType(position) == SECTION_VIEW) {
            SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;

            AllAccountsModel sectionItem = mAccountsList.get(position);

            // The header text is turned into a string resource through CommonUtils, so it must be
            // a type that CommonUtils recognises.
            sectionHeaderViewHolder.headerTitleTextview.setText(CommonUtils.getFiAccTypeStringResource(sectionItem.getHeaderText()));

        } else {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            AllAccountsModel currentItem = mAccountsList.get(position);
            itemViewHolder.linkTextView.setText(R.string.link_account_label);
            itemViewHolder.fipNameTextView.setText(currentItem.getBankName());
            // The acc_no label, a space, and the number as formatted by
            // Onemoney.getMaskedAccountNumber.
            itemViewHolder.accountNumberTextView.setText(mContext.getResources().getString(R.string.acc_no) + " " + Onemoney.getMaskedAccountNumber(currentItem.getMaskedAccountNumber()));

            Glide.with(mContext).load(currentItem.getImageUrl())
                    .placeholder(R.drawable.ic_empty_state)
                    .into(itemViewHolder.identifierBankLogo);
            // Cleared on each bind, so a recycled holder never shows an earlier row's verification
            // error.
            itemViewHolder.failedMsg.setVisibility(View.GONE);

            // The label is shown on every bind, so each row can start its own link request.
            itemViewHolder.linkTextView.setVisibility(View.VISIBLE);
            itemViewHolder.linkTextView.setOnClickListener(v -> {
                // Records the tapped row, which linkAccounts sends as the request code.
                clickedItem = position;
                accountsModel[0] = mAccountsList.get(position);
                setBankDetails(bank, accountsModel[0]);
                linkAccounts(bank, accountsModel[0]);
            });

             // Balance details and the more icon are hidden on every account row in this list.
             itemViewHolder.balanceDetailsLayout.setVisibility(View.GONE);

            itemViewHolder.lineField.setOnTextCompleteListener(s -> {
                // The code is for this row's account, whichever row was tapped last.
                clickedItem = position;
                accountsModel[0] = mAccountsList.get(position);
                setBankDetails(bank, accountsModel[0]);
                bank.setOtpRefNumber(accountsModel[0].getLinkRefNumber());
                // Example: for an account of "IDFC Bank" the verify call is skipped. The OTP views
                // close and onVerifyOtp fires at once. Any other bank name posts the code and
                // waits for the reply.
                Boolean canVerifyOtp = canVerifyOtp(accountsModel[0].getBankName());
                bank.setOtp(s);
                if (canVerifyOtp) {
                    itemViewHolder.verifyingTxt.setVisibility(View.VISIBLE);
                    sendVerifyOTPCall(s, bank, sessionId);
                } else {
                    setBankActivation(bank);
                    itemViewHolder.otpWrapper.setVisibility(View.GONE);
                    otpSuccessCallback.onVerifyOtp();
                }
                // The keyboard is hidden on both paths, after the request is sent or the row is
                // closed.
                CommonUtils.hideSoftKeyboard(mContext, itemViewHolder.lineField);
                return true;
            });

            itemViewHolder.moreIcon.setVisibility(View.GONE);
            // Kept at the row's position, which the replies carry back as their request code.
            while (viewHolders.size() <= position)
                viewHolders.add(null);
            viewHolders.set(position, itemViewHolder);
        }

    }

    /**
     * selectedBank ends up pointing at the shared bank object that the caller passes in, which the
     * OTP reply handler later gives to setBankActivation.
     */
    private void linkAccounts(Bank bank, AllAccountsModel account) {
        JSONObject object = prepareObjectForLinkAccount(bank, account);
        selectedBank = bank;
        // The bank name doubles as the request tag that comes back as requestType, and the tapped
        // row comes back as the position.
        mLinkVolleyService.postDataVolleyWithSession(bank.getBankName(), Constants.API_LINK_ACC, object, sessionId, clickedItem);
    }

    /**
     * Example: "IDFC Bank" gives index 0, so the result is false. Any other name, including null,
     * gives -1, so the result is true. The list is rebuilt on every call.
     */
    private Boolean canVerifyOtp(String bankName) {
        ArrayList<String> banksWithoutOtpVerification = new ArrayList<>();
        banksWithoutOtpVerification.add("IDFC Bank");
        int index = banksWithoutOtpVerification.indexOf(bankName);
        if (index == -1) {
            //can verify otp
            return true;
        }
        return false;
    }


    /**
     * Uses the same tagging as linkAccounts: the bank name as requestType for error mapping, and
     * clickedItem as the position, so the reply updates the row that entered the code.
     */
    private void sendVerifyOTPCall(String otp, Bank bank, String sessionTokenVerifyOTP) {
        JSONObject jsonObjectVerifyOTP = prepareOTPObject(otp, bank);
        mVolleyService.postDataVolleyWithSession(bank.getBankName(), Constants.API_ACCOUNTS_OTP, jsonObjectVerifyOTP, sessionTokenVerifyOTP, clickedItem);
    }

    /**
     * The body holds the typed code, the RefNumber from the link reply (copied onto bank by the
     * OTP listener), and the bank id under fipID. A JSONException is printed, and the body built
     * so far is returned.
     */
    private JSONObject prepareOTPObject(String otp, Bank bank) {
        JSONObject finalObject = new JSONObject();
        try {
            finalObject.put(OTP, otp);
            finalObject.put(REF_NUMBER, bank.getOtpRefNumber());//from previous
            finalObject.put(FIP_ID, bank.getBankId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalObject;
    }

    /**
     * The body has one discoveredAccounts entry, holding the account's FI type, account type,
     * account number as accRefNumber, masked number, and linkRequested true. A fip object carries
     * the bank's name and id. A JSONException leaves a partly filled body that is still returned.
     */
    private JSONObject prepareObjectForLinkAccount(final Bank bank, AllAccountsModel item) {
        JSONObject finalObject = new JSONObject();
        JSONArray arrayAccount = new JSONArray();
        JSONObject fipObject = new JSONObject();
        try {
            JSONObject discoveredAccountsObject = new JSONObject();
            discoveredAccountsObject.put(FI_TYPE, item.getFIType());
            discoveredAccountsObject.put(ACC_TYPE, item.getAccountType());
            discoveredAccountsObject.put(ACC_REF_NUMBER, item.getAccountNumber());
            discoveredAccountsObject.put(MASKED_ACC_NUMBER, item.getMaskedAccountNumber());
            discoveredAccountsObject.put(LINK_REQUESTED, true);

            arrayAccount.put(discoveredAccountsObject);

            finalObject.put(DISCOVERED_ACCOUNTS, arrayAccount);

            fipObject.put(FIP_NAME, bank.getBankName());
            fipObject.put(FIPID, bank.getBankId());

            finalObject.put(FIP, fipObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalObject;
    }

    @Override
    public int getItemCount() {
        // Counts header rows as well as account rows, since both live in mAccountsList.
        return mAccountsList.size();
    }


    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTitleTextview;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = itemView.findViewById(R.id.tv_id_header);
        }
    }

    /**
     * Static, so it holds no reference to the adapter. The context argument is not used.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView fipNameTextView, accountNumberTextView, verifyingTxt, failedMsg, linkTextView;
        ImageView identifierBankLogo, moreIcon;
        LinePinField lineField;
        RelativeLayout arrowView, otpWrapper;
        LinearLayout balanceDetailsLayout;

        public ItemViewHolder(View itemView, Context context) {
            super(itemView);

            fipNameTextView = itemView.findViewById(R.id.tv_id_fip_name);
            accountNumberTextView = itemView.findViewById(R.id.tv_id_account_number);
            identifierBankLogo = itemView.findViewById(R.id.iv_identifier_bankLogo);
            otpWrapper = itemView.findViewById(R.id.otp_wrapper);
            lineField = itemView.findViewById(R.id.lineField);
            verifyingTxt = itemView.findViewById(R.id.verifying);
            arrowView = itemView.findViewById(R.id.arrow_layout);
            balanceDetailsLayout = itemView.findViewById(R.id.balance_details_layout);
            failedMsg = itemView.findViewById(R.id.failure_msg);
            // The link label is the view with id tv_delink.
            linkTextView = itemView.findViewById(R.id.tv_delink);
            moreIcon = itemView.findViewById(R.id.accounts_more_icon);
        }
    }
}
