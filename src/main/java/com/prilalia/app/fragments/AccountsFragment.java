/*
 * Hosts a two-tab pager of linked and delinked account lists and reloads the accounts dashboard
 * over Volley whenever the fragment resumes. The setup order matters: onCreateView inflates the
 * views and reads the session token, onActivityCreated builds the pager, child fragments and
 * Volley service, and onResume then requests data through that service. A dashboard reply is
 * stored in the static Onemoney.accountsList and the linked tab is told to refresh, while the
 * delinked tab refreshes when it is selected. A delink success shows a success toaster and
 * reloads; errors show a failure toaster whose message comes from the error code.
 */
package com.prilalia.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.activity.BanksListActivity;
import com.prilalia.app.adapter.AccountsViewPagerAdapter;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.interfaces.AccountsData;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AccountsFragment extends Fragment implements View.OnClickListener {

    TabLayout accountsTabView;
    ViewPager viewPager;
    AccountsViewPagerAdapter accountsViewPagerAdapter;
    RelativeLayout llIdAddAccount;

    ProgressDialog progressDialog;
    VolleyService mVolleyService;
    VolleyResult mResultCallback;
    String sessionId;
    SharedPrefs sharedPrefs;
    AccountsData accountsData;
    SuccessFailureToaster successFailureToaster;

    LinkedAccountsFragment linkedAccountsFragment;
    DelinkedAccountsFragment delinkedAccountsFragment;

    /**
     * The model is appended to the list for its type, and that list is created on first use. The
     * caller's map is changed in place, and a TreeMap copy ordered by key is returned. For
     * example, adding type "b" and then "a" returns a map that iterates "a" first.
     */
    public static Map<String, ArrayList<AllAccountsModel>> addAccountToTypeList(String accountType, AllAccountsModel allAccountsModel, Map<String, ArrayList<AllAccountsModel>> allAccountListAcc) {
        if (allAccountListAcc.containsKey(accountType)) {
//add to existing list in map
            allAccountListAcc.get(accountType).add(allAccountsModel);
        } else {
//create new list
            allAccountListAcc.put(accountType, new ArrayList<>());
            allAccountListAcc.get(accountType).add(allAccountsModel);
        }
        // The copy holds the same ArrayList objects as the input map, so later adds through either
        // map are seen by both.
        return new TreeMap<>(allAccountListAcc);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_tab_bar,container,false);
        initViews(view);
        sharedPrefs = new SharedPrefs(getActivity());
        // The token is read once per view creation, and every getData call on this instance sends
        // it.
        sessionId = sharedPrefs.getSessionToken();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void initViews(View view)
    {

        accountsTabView = view.findViewById(R.id.accounts_tab_layout);
        viewPager = view.findViewById(R.id.accounts_view_pager);
        llIdAddAccount=view.findViewById(R.id.ll_id_addaccount);
        progressDialog = new ProgressDialog(getActivity());
        llIdAddAccount.setOnClickListener(this);

    }

    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, getActivity());
    }

    /**
     * This relies on mVolleyService, which is only created in setUpAccountsTabView. The loader
     * stays up until one of the two callbacks dismisses it.
     */
    public void getData() {
        showLoader();
        mVolleyService.getDataVolleyWithSession("API_DASHBOARD",
                Constants.API_DASHBOARD, sessionId, 0);
    }

    private void showLoader() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getString(R.string.please_wait));
        // A non-cancelable loader cannot be closed by the user while a request is in flight. Only
        // the callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                // The loader is dismissed for every request type. A reply that arrives after the
                // tab has left its screen has nothing more to show.
                progressDialog.dismiss();
                if (!isAdded()) return;

                // These tags must match the request-type strings passed to VolleyService, such as
                // "API_DASHBOARD" in getData.
                if (requestType.equals("API_DASHBOARD")) {
                    // The reply is kept in a static field that the child tabs read. Only the
                    // linked tab is refreshed here; the delinked tab refreshes on selection.
                    Onemoney.accountsList = response;
                    linkedAccountsFragment.onAccountsDataChanged();
                } else if (requestType.equals("API_DELINK_ACCOUNT")) {
                    successFailureToaster = new SuccessFailureToaster(getActivity(), "success");
                    successFailureToaster.showDialog(R.string.account_delink_success);
                    // Reloading shows the loader again and refreshes the linked list after the
                    // delink.
                    getData();
                }


            }

            @Override
            public void notifyError(String requestType, JSONObject response, int requestCode) {
                if (requestType.equals("API_DASHBOARD")) {
                    // This runs before the isAdded check, so the flag is cleared even when the tab
                    // is no longer on screen.
                    sharedPrefs.setIsFirstTimeLogin(false);
                }
                progressDialog.dismiss();
                if (!isAdded()) return;
                OMError omError = new OMError(response);
                successFailureToaster=new SuccessFailureToaster(getContext(),"failure");
                successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(),requestType));

            }
        };
    }
    private void setUpAccountsTabView()
    {
        // The adapter must be set before setupWithViewPager creates tabs from its pages. Custom
        // tab views must exist before setCustomView reads them. The Volley service is made here
        // because onResume, which calls getData, runs after onActivityCreated.
        setUpViewPager(viewPager);
        initializeVolleyService();
        accountsTabView.setupWithViewPager(viewPager);
        setCustomTabView();
        //setup initial
        setCustomView(accountsTabView.getTabAt(0), true);

        //for tab bar change event
        accountsTabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCustomView(tab, true);
                // Position 1 is the delinked page, since it is the second page added in
                // setUpViewPager.
                if(tab.getPosition()==1){
                    delinkedAccountsFragment.onAccountsDataChanged();

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setCustomView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setCustomView(tab, true);
            }
        });

    }


    private void setCustomTabView() {


        for (int i = 0; i < accountsTabView.getTabCount(); i++) {
            TabLayout.Tab tab = accountsTabView.getTabAt(i);
            // Each tab gets the adapter's view for the same index, which holds the text and
            // indicator that setCustomView styles.
            tab.setCustomView(accountsViewPagerAdapter.getTabView(i));


        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpAccountsTabView();
    }

    private void setUpViewPager(ViewPager viewPager) {
        accountsViewPagerAdapter = new AccountsViewPagerAdapter(getContext(),getChildFragmentManager());
        linkedAccountsFragment = new LinkedAccountsFragment();
        delinkedAccountsFragment = new DelinkedAccountsFragment();

        accountsViewPagerAdapter.addFragment(linkedAccountsFragment,getString(R.string.linked_accounts));
        accountsViewPagerAdapter.addFragment(delinkedAccountsFragment,getString(R.string.delinked_accounts));
        viewPager.setOffscreenPageLimit(2);
        // The pager's own view state is not saved or restored with its parent's hierarchy.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setAdapter(accountsViewPagerAdapter);

    }

    /**
     * This expects the tab's custom view to have been set by setCustomTabView. INVISIBLE, rather
     * than GONE, keeps the indicator's space so the tab's size does not change between states.
     */
    public void setCustomView(TabLayout.Tab tab,boolean isSelected){

        View mCustomView = tab.getCustomView();

        TextView mTextView = mCustomView.findViewById(R.id.accounts_tab_item);



        if(isSelected){
            mTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.colorBlue));
        }
        else{
            mTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.colorBlack));

        }
        View indicator = mCustomView.findViewById(R.id.item_indicator);

        int indicatorVisibility = isSelected ? View.VISIBLE : View.INVISIBLE;

        indicator.setVisibility(indicatorVisibility);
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
    public void onClick(View view) {
        // Only the add-account view registers this listener, in initViews.
        switch (view.getId()){
            case R.id.ll_id_addaccount:
                startAccountLinking();
            break;
        }
    }
    public void startAccountLinking() {
        Intent intent=new Intent(getActivity(), BanksListActivity.class);
        // Because the request is started on the activity, the result is delivered to the
        // activity's onActivityResult with the ACCOUNT_LINKING code, not to this fragment.
        getActivity().startActivityForResult(intent, Constants.IntentRequestCodes.ACCOUNT_LINKING);

    }
}
