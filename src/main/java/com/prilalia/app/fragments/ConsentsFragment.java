/*
 * Loads the consent dashboard and feeds its results to two child tab fragments: one for pending
 * and active consents, one for paused, inactive and revoked consents. It also posts consent status
 * changes. onCreateView reads the session and builds the Volley service, onActivityCreated builds
 * the pager with the child fragments, and onResume starts a fetch, so the children exist before
 * the first response arrives. The single callback branches on the request type string. After a
 * successful update it re-fetches the dashboard and notifies the child chosen by the service code.
 * The lists and linkedAccounts are reused across refreshes and are cleared only in getData.
 */
package com.prilalia.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.AccountsViewPagerAdapter;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.ConsentHistory;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.volleyservices.VolleyStringResult;
import com.prilalia.app.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentsFragment extends Fragment {
    /**
     * Keys read from the dashboard JSON response in setConsentData.
     */
    public static final String BANK_ACCOUNTS = "bankAccounts";
    public static final String CONSENTS = "consents";
    public static final String PENDING="pending", ACTIVE = "active", PAUSED = "paused",
            REVOKED = "revoked", INACTIVE = "inactive";

    /**
     * Service codes sent along with an update request and handed back to notifySuccess, which uses
     * them to pick the child fragment to notify.
     */
    public static final int PAUSE = 101, ACTIVE_REVOKE = 102, RESUME = 103, INACTIVE_REVOKE = 104;

    /**
     * Holds pending consents followed by active ones, each group sorted on its own.
     */
    ArrayList<ConsentHistory> consentsList = new ArrayList<>();
    /**
     * Holds paused, then inactive, then revoked consents, each group sorted on its own.
     */
    ArrayList<ConsentHistory> inactiveList = new ArrayList<>();
    /**
     * Replaced on every dashboard response and passed to both children together with the lists.
     */
    JSONArray linkedAccounts = new JSONArray();
    VolleyService mVolleyService, mRequestVolleyService;
    VolleyResult mResultCallback;
    VolleyStringResult mRequestResultCallback;

    ActiveConsentsFragment activeConsentsFragment;
    InactiveConsentsFragment inactiveConsentsFragment;
    TabLayout consentsTabView;
    ViewPager viewPager;
    AccountsViewPagerAdapter accountsViewPagerAdapter;
    Context context;
    SuccessFailureToaster successFailureToaster;
    ProgressDialog progressDialog;
    SharedPrefs sharedPrefs;
    String sessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consent_dashboard, container, false);
        FragmentActivity activity = getActivity();
        context = activity;
        sharedPrefs = new SharedPrefs(activity);
        // Read once per view creation and sent with every request this fragment makes.
        sessionId = sharedPrefs.getSessionToken();
        initViews(view);
        initializeVolleyService();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void initViews(View view){
        // One dialog is shared by showLoader and by both callbacks, which dismiss it.
        progressDialog = new ProgressDialog(context);
        consentsTabView = view.findViewById(R.id.consents_tab_layout);
        viewPager = view.findViewById(R.id.consents_view_pager);
    }

    private void initializeVolleyService(){
        initVolleyCallBack();
        // Must come after initVolleyCallBack, because the service is built with mResultCallback,
        // which is null until then.
        mVolleyService = new VolleyService(mResultCallback, getActivity());
    }

    public void getData() {
        showLoader();
        // setConsentData only appends with addAll, so without clearing first, every onResume would
        // duplicate each consent.
        consentsList.clear();
        inactiveList.clear();
        // Service code 0 here, since the dashboard branch of the callback ignores the code.
        mVolleyService.getDataVolleyWithSession("API_DASHBOARD", Constants.API_DASHBOARD, sessionId, 0);
    }

    private void showLoader(){
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int serviceCode) {
                progressDialog.dismiss();
                if (requestType.equals("API_DASHBOARD")) {
                    setConsentData(response);
                    // The last argument is false on this path and true in notifyError, so children
                    // can tell fresh data from a failed request.
                    inactiveConsentsFragment.onConsentsDataChanged(inactiveList,
                            linkedAccounts, false);
                    activeConsentsFragment.onConsentsDataChanged(consentsList,
                            linkedAccounts, false);
                } else if(requestType.equals("API_CONSENT_UPDATE")){
                    successFailureToaster = new SuccessFailureToaster(context, "success");
                    successFailureToaster.showDialog(R.string.consent_update_success);
                    // Starts a new dashboard fetch and shows the loader again. The child
                    // notification below runs at once, without waiting for that fetch. For
                    // example, a pause sends 101, which reaches
                    // activeConsentsFragment.onAPIStatusUpdate(true).
                    getData();
                    // A code of 0, from an unrecognised action, matches no case, so no child is
                    // notified.
                    switch (serviceCode){
                        case PAUSE:
                        case ACTIVE_REVOKE:
                            if(activeConsentsFragment!=null) activeConsentsFragment.onAPIStatusUpdate(true);
                            break;
                        case RESUME:
                        case INACTIVE_REVOKE:
                            if(inactiveConsentsFragment!=null) inactiveConsentsFragment.onAPIStatusUpdate();
                            break;
                    }
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int serviceCode) {
                progressDialog.dismiss();
                // After a failed dashboard call the lists are empty, because getData cleared them.
                // After a failed update they still hold the previous dashboard data, because
                // handlePopupClick does not clear them.
                inactiveConsentsFragment.onConsentsDataChanged(inactiveList,
                        linkedAccounts, true);
                activeConsentsFragment.onConsentsDataChanged(consentsList,
                        linkedAccounts, true);
                handleErrorMessage(error, requestType);
            }
        };
    }

    public void setConsentData(JSONObject response){
        try{
            // Reset first, so a response without the bankAccounts key gives an empty array rather
            // than the previous one.
            linkedAccounts = new JSONArray();
            if(response.has(BANK_ACCOUNTS)){
                linkedAccounts = response.getJSONArray(BANK_ACCOUNTS);
            }
            if(response.has(CONSENTS)){
                JSONObject objectResponse = response.getJSONObject(CONSENTS);
                // Each status group is sorted by ConsentHistory's natural ordering and then
                // appended. Order is therefore only within a group, and every pending consent
                // comes before every active one.
                if(objectResponse.has(PENDING)){
                    JSONArray consents = objectResponse.getJSONArray(PENDING);
                    ArrayList<ConsentHistory> pendingList = new ArrayList<>();
                    for(int i=0; i<consents.length(); i++){
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        pendingList.add(consentHistory);
                    }
                    Collections.sort(pendingList);
                    consentsList.addAll(pendingList);
                }
                if(objectResponse.has(ACTIVE)){
                    JSONArray consents = objectResponse.getJSONArray(ACTIVE);
                    ArrayList<ConsentHistory> activeList = new ArrayList<>();
                    for(int i=0; i<consents.length(); i++){
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        activeList.add(consentHistory);
                    }
                    Collections.sort(activeList);
                    consentsList.addAll(activeList);
                }
                if(objectResponse.has(PAUSED)){
                    JSONArray consents = objectResponse.getJSONArray(PAUSED);
                    ArrayList<ConsentHistory> pausedList = new ArrayList<>();
                    for(int i=0; i<consents.length(); i++){
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        pausedList.add(consentHistory);
                    }
                    Collections.sort(pausedList);
                    inactiveList.addAll(pausedList);
                }
                // Appended after paused and before revoked, so inactiveList runs paused, inactive,
                // revoked, whatever the order of the constants.
                if(objectResponse.has(INACTIVE)){
                    JSONArray consents = objectResponse.getJSONArray(INACTIVE);
                    ArrayList<ConsentHistory> list= new ArrayList<>();
                    for(int i=0; i<consents.length(); i++){
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        list.add(consentHistory);
                    }
                    Collections.sort(list);
                    inactiveList.addAll(list);
                }
                if(objectResponse.has(REVOKED)){
                    JSONArray consents = objectResponse.getJSONArray(REVOKED);
                    ArrayList<ConsentHistory> revokedList = new ArrayList<>();
                    for(int i=0; i<consents.length(); i++){
                        JSONObject jsonObject = consents.getJSONObject(i);
                        ConsentHistory consentHistory = new ConsentHistory(jsonObject);
                        revokedList.add(consentHistory);
                    }
                    Collections.sort(revokedList);
                    inactiveList.addAll(revokedList);
                }
            }
        } catch(JSONException e){
            e.printStackTrace();
        }
    }

    public void handleErrorMessage(JSONObject errorObject, String type){
        try {
            // Any exception here, including one from reading the error object, is only printed,
            // and no dialog is shown.
            OMError error = new OMError(errorObject);
            successFailureToaster = new SuccessFailureToaster(getContext(), "failure");
            // The message resource is chosen from both the server error code and the request type
            // that failed.
            successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(error.getErrorCode(),type));
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a status change for one consent, identified by its event ID, with the OTP given by the
     * caller.
     */
    public void handlePopupClick(ConsentHistory consentHistory, String consentAction, String otp){
        // The service code tells the success callback which child fragment to notify
        int serviceCode;
        switch (consentAction){
            case "active_revoke":
                serviceCode = ACTIVE_REVOKE;
                break;
            case "inactive_revoke":
                serviceCode = INACTIVE_REVOKE;
                break;
            case "pause":
                serviceCode = PAUSE;
                break;
            case "resume":
                serviceCode = RESUME;
                break;
            default:
                // An unknown action still sends the request, with code 0.
                serviceCode = 0;
        }
        showLoader();
        // The request status string comes from the consent action, and the body is built from the
        // event ID, that status and the OTP.
        String reqStatus = Onemoney.getStatusFromConsentActionType(consentAction);
        mVolleyService.postDataVolleyWithSession("API_CONSENT_UPDATE",
                Constants.API_CONSENT_UPDATE,
                Onemoney.consentUpdateRequest(consentHistory.getEventID(), reqStatus, otp),
                sessionId,
                serviceCode);
    }

    /**
     * Builds a new adapter and new child fragments, and builds a new callback and Volley service,
     * replacing those made in onCreateView. setCustomView on tab 0 must come after
     * setCustomTabView, because it reads the custom view that call installs.
     */
    private void setUpAccountsTabView()
    {
        setUpViewPager(viewPager);
        initializeVolleyService();
        consentsTabView.setupWithViewPager(viewPager);
        setCustomTabView();
        setCustomView(consentsTabView.getTabAt(0), true);

        // Keeps each tab's text colour and indicator in step with selection; reselecting
        // re-applies the selected look.
        consentsTabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCustomView(tab, true);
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

    private void setCustomTabView(){
        for (int i = 0; i < consentsTabView.getTabCount(); i++) {
            TabLayout.Tab tab = consentsTabView.getTabAt(i);
            // setupWithViewPager has already created one tab per adapter page, so the indices line
            // up with getTabView.
            tab.setCustomView(accountsViewPagerAdapter.getTabView(i));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so viewPager and consentsTabView are already found.
        setUpAccountsTabView();
    }

    private void setUpViewPager(ViewPager viewPager) {
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity.
        accountsViewPagerAdapter = new AccountsViewPagerAdapter(getContext(), getChildFragmentManager());
        activeConsentsFragment = new ActiveConsentsFragment();
        inactiveConsentsFragment = new InactiveConsentsFragment();

        accountsViewPagerAdapter.addFragment(activeConsentsFragment, getString(R.string.active_consents));
        accountsViewPagerAdapter.addFragment(inactiveConsentsFragment, getString(R.string.inactive_consents));

        // With only two pages, a limit of 2 keeps both children alive, so either can take data
        // while the other tab is showing.
        viewPager.setOffscreenPageLimit(2);
        // The pager's own state is not saved or restored through the parent hierarchy; the adapter
        // and children are rebuilt each time instead.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setAdapter(accountsViewPagerAdapter);
    }

    /**
     * The tab's custom view must contain accounts_tab_item and item_indicator. Selected tabs get
     * blue text and a visible line; unselected tabs get black text and an INVISIBLE line, which
     * keeps its layout space.
     */
    public void setCustomView(TabLayout.Tab tab, boolean isSelected){
        View view = tab.getCustomView();
        TextView tabText = view.findViewById(R.id.accounts_tab_item);
        if(isSelected){
            tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlue));
        }else{
            tabText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        }

        View line = view.findViewById(R.id.item_indicator);
        line.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
