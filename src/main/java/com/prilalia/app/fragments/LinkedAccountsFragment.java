package com.prilalia.app.fragments;

import android.app.Dialog;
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
import com.prilalia.app.adapter.AccountsRecyclerAdapter;
import com.prilalia.app.component.ConfirmationAlertDialog;
import com.prilalia.app.component.NoDataLayout;
import com.prilalia.app.component.Popup;
import com.prilalia.app.interfaces.AccountsData;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the linked accounts from Onemoney.accountsList, grouped under a header row for each
 * account type. Delinking asks for confirmation and the consent PIN, then goes through the parent
 * AccountsFragment, which handles the "API_DELINK_ACCOUNT" response.
 */
public class LinkedAccountsFragment extends Fragment implements AccountsData, Popup.OnFragmentInteractionListener {

    RecyclerView allAccountsRecycler;
    ArrayList<AllAccountsModel> linkedAccountsModelArrayList = new ArrayList<>();
    AccountsRecyclerAdapter allAccountsAdapter;
    NoDataLayout noDataLayout;
    Popup dialog;
    int accountId;

    public LinkedAccountsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linked_accounts, container, false);
        initViews(view);
        setLinkedAccounts();
        return view;
    }

    private void initViews(View v) {
        allAccountsRecycler = v.findViewById(R.id.linked_accounts_list);
        allAccountsRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        allAccountsRecycler.setLayoutManager(recyclerViewLayoutManager);
        noDataLayout = v.findViewById(R.id.linked_accounts_no_data_layout);
    }

    private void setLinkedAccounts() {
        linkedAccountsModelArrayList = getLinkedAccounts(Onemoney.accountsList);
        if (linkedAccountsModelArrayList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            allAccountsRecycler.setVisibility(View.VISIBLE);
            allAccountsAdapter = new AccountsRecyclerAdapter(getLinkedAccountsWithSection(), getActivity(), this);
            allAccountsRecycler.setAdapter(allAccountsAdapter);
            setBankLogos();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setInfographicAndMessage(R.drawable.ic_no_delink_accounts_infogrphic, R.string.no_accounts_are_linked);
            allAccountsRecycler.setVisibility(View.GONE);
        }
    }

    private void setBankLogos() {
        for (int i = 0; i < linkedAccountsModelArrayList.size(); i++) {
            linkedAccountsModelArrayList.get(i).setImageUrl(Onemoney.getBankLogoUrlById(linkedAccountsModelArrayList.get(i).getFipId()));
        }
        allAccountsAdapter.notifyDataSetChanged();
    }

    /**
     * Groups accounts by accountType, or by FIType when that value is "DEFAULT". Each group is
     * emitted as one header row followed by its accounts.
     */
    private ArrayList<AllAccountsModel> getLinkedAccountsWithSection() {
        ArrayList<AllAccountsModel> allAccountsModelArrayList = new ArrayList<>();
        Map<String, ArrayList<AllAccountsModel>> accountsMap = new HashMap<>();
        for (int i = 0; i < linkedAccountsModelArrayList.size(); i++) {
            AllAccountsModel account = linkedAccountsModelArrayList.get(i);
            String type = account.getAccountType().equals("DEFAULT") ? account.getFIType() : account.getAccountType();
            accountsMap.putAll(AccountsFragment.addAccountToTypeList(type, account, accountsMap));
        }

        for (Map.Entry<String, ArrayList<AllAccountsModel>> entry : accountsMap.entrySet()) {
            AllAccountsModel allAccountsModelHeader = new AllAccountsModel();
            allAccountsModelHeader.setHeader(true);
            allAccountsModelHeader.setHeaderText(entry.getKey());
            allAccountsModelArrayList.add(allAccountsModelHeader);
            allAccountsModelArrayList.addAll(entry.getValue());
        }
        return allAccountsModelArrayList;
    }

    private ArrayList<AllAccountsModel> getLinkedAccounts(JSONObject response) {
        ArrayList<AllAccountsModel> arrayList = new ArrayList<>();
        if (response.has("bankAccounts")) {
            try {
                JSONArray array = response.getJSONArray("bankAccounts");
                for (int i = 0; i < array.length(); i++) {
                    AllAccountsModel allAccountsModel = new AllAccountsModel(array.getJSONObject(i));
                    allAccountsModel.setIsLinked(true);
                    arrayList.add(allAccountsModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * AccountsFragment calls this after every dashboard load, which may come before this view
     * exists.
     */
    @Override
    public void onAccountsDataChanged() {
        if (noDataLayout != null) {
            setLinkedAccounts();
        }
    }

    public void onMoreOptionsClick(View anchor, int accountId) {
        confirmDelinkAccount(accountId);
    }

    public void confirmDelinkAccount(int accountId) {
        new ConfirmationAlertDialog(getActivity(), R.style.overlay_styles, "", getString(R.string.delink_confirm), true,
                getString(R.string.yes), getString(R.string.no), type -> {
            if (type == Dialog.BUTTON_POSITIVE) {
                consentConfirm(accountId);
            }
        });
    }

    /**
     * Showing consent pin popup for delinking the account
     */
    private void consentConfirm(int delAccId) {
        dialog = Popup.newInstance(R.layout.popup_consent_pin, true);
        dialog.show(getChildFragmentManager(), "DELINK_ACCOUNT");
        accountId = delAccId;
    }

    @Override
    public void onFragmentCreateView() {
        View promptView = dialog.getLayoutView();
        TextView infoText = promptView.findViewById(R.id.tv_info_text);
        LinePinField consentPin = promptView.findViewById(R.id.consent_pin);
        CheckBox togglePinVisibilityCheckbox = promptView.findViewById(R.id.toggle_password);
        TextView headerText = promptView.findViewById(R.id.popup_header);
        headerText.setText(R.string.account_delink_label);
        headerText.setVisibility(View.VISIBLE);
        infoText.setText(R.string.enter_the_consent_pin);
        promptView.findViewById(R.id.resend_button).setVisibility(View.GONE);
        CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPin);
        togglePinVisibilityCheckbox.setOnClickListener(v -> CommonService.togglePinVisibility(togglePinVisibilityCheckbox, consentPin));
        consentPin.setOnTextCompleteListener(enteredText -> {
            dialog.dismiss();
            deLinkAccount(enteredText);
            return false;
        });
    }

    @Override
    public void onDismissDialog() {

    }

    private void deLinkAccount(String consentPin) {
        JSONObject delinkAccountJson = new JSONObject();
        JSONArray accountIds = new JSONArray();
        try {
            delinkAccountJson.put("consentPin", consentPin);
            accountIds.put(accountId);
            delinkAccountJson.put("accountIds", accountIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountsFragment parent = (AccountsFragment) getParentFragment();
        parent.progressDialog.show();
        parent.mVolleyService.postDataVolleyWithSession("API_DELINK_ACCOUNT", Constants.API_DELINK_ACCOUNT, delinkAccountJson, parent.sessionId, 0);
    }
}
