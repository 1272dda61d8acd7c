/*
 * Lists the accounts found under unLinkedBankAccounts in the static Onemoney.accountsList JSON,
 * grouped into sections that each start with a header row, or shows a no-data infographic when
 * there are none. The list is built in onCreateView and rebuilt, with a new adapter, whenever
 * onAccountsDataChanged is called. The fragment passes itself to the adapter as both its
 * AccountsData and its OtpSuccessCallback, and answers a successful OTP check with a success
 * toast.
 */
package com.prilalia.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.DelinkedAccountsListAdapter;
import com.prilalia.app.component.NoDataLayout;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.interfaces.AccountsData;
import com.prilalia.app.interfaces.OtpSuccessCallback;
import com.prilalia.app.model.AllAccountsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelinkedAccountsFragment extends Fragment implements AccountsData, OtpSuccessCallback {

    RecyclerView allAccountsRecycler;
    /**
     * Replaced by a freshly parsed list on each rebuild; every entry in it is marked as not
     * linked.
     */
    ArrayList<AllAccountsModel> unlinkedAccountsModelArrayList = new ArrayList<>();
    DelinkedAccountsListAdapter allAccountsAdapter;
    NoDataLayout noDataLayout;
    String sessionId;
    SuccessFailureToaster successFailureToaster;
    SharedPrefs sharedPrefs;

    public DelinkedAccountsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delinked_accounts, container, false);
        sharedPrefs = new SharedPrefs(getActivity());
        sessionId = sharedPrefs.getSessionToken();
        initViews(view);
        setDelinkedAccounts();
        return view;
    }


    private void initViews(View v) {

        allAccountsRecycler = v.findViewById(R.id.delink_accounts_list);
        allAccountsRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        allAccountsRecycler.setLayoutManager(recyclerViewLayoutManager);
        noDataLayout = v.findViewById(R.id.delinked_accounts_no_data_layout);
    }

    private void setDelinkedAccounts() {
        // Parses the current static data again, so a rebuild sees accounts that changed since the
        // last one.
        unlinkedAccountsModelArrayList = getUnlinkedAccounts(Onemoney.accountsList);
        if (unlinkedAccountsModelArrayList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            allAccountsRecycler.setVisibility(View.VISIBLE);
            ArrayList<AllAccountsModel> allAccountsModelArrayList = new ArrayList<>();
            allAccountsModelArrayList.addAll(getUnlinkedAccountsWithSection());
            // The adapter gets the flattened list of headers and accounts, together with the
            // discovered-accounts list held by the Onemoney class.
            allAccountsAdapter = new DelinkedAccountsListAdapter(allAccountsModelArrayList, Onemoney.discoveredaccountslist, getActivity(), this, this);
            allAccountsRecycler.setAdapter(allAccountsAdapter);
            // Runs after the grouping step, which blanks every image URL; it then sets each logo
            // from the account's FIP id on the models in unlinkedAccountsModelArrayList and
            // refreshes the adapter.
            setBankLogos();
        } else {
            setNoAccountsView(R.drawable.ic_no_delink_accounts_infogrphic, R.string.no_delinked_accounts_to_list);
        }
    }

    private void setNoAccountsView(int image, int message) {
        noDataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setInfographicAndMessage(image, message);
        allAccountsRecycler.setVisibility(View.GONE);
    }

    private void setBankLogos() {
        for (int i = 0; i < unlinkedAccountsModelArrayList.size(); i++) {
            unlinkedAccountsModelArrayList.get(i).setImageUrl(Onemoney.getBankLogoUrlById(unlinkedAccountsModelArrayList.get(i).getFipId()));
        }
        if(allAccountsAdapter != null) {
            allAccountsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Accounts whose type is DEFAULT are grouped by their FI type, and the rest by account type.
     * Each map key becomes a header row followed by its accounts, and because the map is a HashMap
     * the order of sections is not fixed. For example, two accounts of one type and one of another
     * give five rows: two headers and three accounts.
     */
    private ArrayList<AllAccountsModel> getUnlinkedAccountsWithSection() {
        ArrayList<AllAccountsModel> allAccountsModelArrayList = new ArrayList<>();
        Map<String, ArrayList<AllAccountsModel>> accountsMap = new HashMap<>();
        for (int i = 0; i < unlinkedAccountsModelArrayList.size(); i++) {
            unlinkedAccountsModelArrayList.get(i).setHeader(false);
            unlinkedAccountsModelArrayList.get(i).setImageUrl("");
            if (unlinkedAccountsModelArrayList.get(i).getAccountType().equals("DEFAULT")) {
                accountsMap.putAll(AccountsFragment.addAccountToTypeList(unlinkedAccountsModelArrayList.get(i).getFIType(), unlinkedAccountsModelArrayList.get(i), accountsMap));
            } else
                accountsMap.putAll(AccountsFragment.addAccountToTypeList(unlinkedAccountsModelArrayList.get(i).getAccountType(), unlinkedAccountsModelArrayList.get(i), accountsMap));
        }

        for (Map.Entry<String, ArrayList<AllAccountsModel>> entry : accountsMap.entrySet()) {
            AllAccountsModel allAccountsModelHeader = new AllAccountsModel();
            allAccountsModelHeader.setHeader(true);
            allAccountsModelHeader.setHeaderText(entry.getKey());
            allAccountsModelArrayList.add(allAccountsModelHeader);
            for (int i = 0; i < entry.getValue().size(); i++) {
                entry.getValue().get(i).setHeader(false);
                entry.getValue().get(i).setImageUrl("");
                allAccountsModelArrayList.add(entry.getValue().get(i));
            }
        }
        return allAccountsModelArrayList;
    }

    private ArrayList<AllAccountsModel> getUnlinkedAccounts(JSONObject response) {
        ArrayList<AllAccountsModel> arrayList = new ArrayList<>();
        // Returns an empty list when the key is absent; on a JSONException, the accounts parsed
        // before the failing entry are kept.
        if (response.has("unLinkedBankAccounts")) {
            try {
                JSONArray array = response.getJSONArray("unLinkedBankAccounts");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    AllAccountsModel allAccountsModel = new AllAccountsModel(object);
                    allAccountsModel.setIsLinked(false);
                    arrayList.add(allAccountsModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAccountsDataChanged() {
        setDelinkedAccounts();
    }

    @Override
    public void onVerifyOtp() {
        successFailureToaster = new SuccessFailureToaster(getActivity(), "success");
        successFailureToaster.showDialog(R.string.account_linked_successfully);
    }
}
