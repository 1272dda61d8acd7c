/*
 * Welcomes a newly registered user, lists the kinds of identifiers that can be linked, and on
 * request logs in with the credentials carried in the USER_DATA extra. onCreate reads the extra
 * before setInitialValues builds the greeting. setInitialValues also sets the context that error
 * toasters use, so it must run before any reply arrives. A login reply with a true status stores
 * the session and mobile number, clears the new-user marker and opens the dashboard in a fresh
 * task; any other reply goes to notifyError.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;
import com.prilalia.app.adapter.AccountFeaturesAdapter;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.OMError;
import com.prilalia.app.model.UserLoginModel;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserLinkAccountIntro extends SuperActivity {

    RecyclerView accountFeature;
    AccountFeaturesAdapter adapter;
    /**
     * Row labels for the list, added in a fixed order in setRecyclerView: mobile, CRN, account,
     * folio and policy number.
     */
    ArrayList<String> features = new ArrayList<>();
    TextView welcomeUser;
    UserLoginModel userData;
    ProgressDialog progressDialog;
    VolleyService mVolleyService;
    VolleyResult mResultCallback = null;
    Context context;
    SharedPrefs sharedPrefs;
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String SESSION = "session";
    public static final String STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_link_account);
        getBundleData();
        initializeViews();
        setInitialValues();
        registerEvents();
        registerSharedPreference();
        setRecyclerView();
        initializeVolleyService();
    }

    public void getBundleData() {
        // Null when the extra is missing or not a UserLoginModel; setInitialValues then
        // substitutes an empty model.
        userData = (UserLoginModel) getIntent().getSerializableExtra("USER_DATA");
    }

    public void initializeViews() {
        accountFeature = findViewById(R.id.account_link_list_view);
        welcomeUser = findViewById(R.id.welcome_user);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    public void setInitialValues() {
        // Set here rather than at the start of onCreate; the error callback needs it for its
        // toaster.
        context = this;
        String welcomeText;
        if (userData != null)
            welcomeText = getString(R.string.welcome_user, userData.getmUserName());
        else {
            // The empty model keeps readyToLinkAccount from dereferencing null when no user data
            // was passed.
            userData = new UserLoginModel();
            welcomeText = getString(R.string.welcome_text);
        }
        welcomeUser.setText(welcomeText);
    }

    public void registerEvents() {
    }

    private void registerSharedPreference() {
        sharedPrefs = new SharedPrefs(this);
    }

    public void setRecyclerView() {
        features.add(getString(R.string.mobile_number));
        features.add(getString(R.string.crn_number_text));
        features.add(getString(R.string.account_number));
        features.add(getString(R.string.folio_number));
        features.add(getString(R.string.policy_number));
        adapter = new AccountFeaturesAdapter(this, features, R.layout.link_account_features);
        // A fixed size holds because the feature list is filled once and never changed afterwards.
        accountFeature.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        accountFeature.setLayoutManager(layoutManager);
        accountFeature.setAdapter(adapter);
    }

    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    public void readyToLinkAccount(View view) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The credentials come from the passed model, not from any field on this screen.
            jsonObject.put(USERNAME, userData.getmMobileNumber());
            jsonObject.put(PASSWORD, userData.getmPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        mVolleyService.postDataVolley("API_LOGIN", Constants.API_LOGIN, jsonObject, 0);
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject jsonObject, int requestCode) {
                if (requestType.equals("API_LOGIN")) {
                    try {
                        // A missing status field counts as failure just like false, and that reply
                        // is handed to notifyError as the error body.
                        if (jsonObject.has(STATUS) && jsonObject.getBoolean(STATUS)) {
                            String sessionId = jsonObject.getString(SESSION);
                            sharedPrefs.insertSessionId(sessionId);
                            sharedPrefs.insertMobileNumber(userData.getmMobileNumber());
                            // Clearing the new-user marker stops LoginActivity's onNewIntent from
                            // reporting this user as new later.
                            sharedPrefs.insertIsNewUserFromMoneyOne("");
                            Intent dashBoardIntent = new Intent(getApplicationContext(), DashBoardActivity.class);
                            // CLEAR_TASK used together with NEW_TASK removes the existing task, so
                            // back from the dashboard cannot return to this screen or to login.
                            dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(dashBoardIntent);
                            dismissProgressDialog();
                            finish();
                        } else
                            notifyError(requestType, jsonObject, requestCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply whose status is true but has no session field ends here,
                        // dismissing the dialog without any message.
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                progressDialog.dismiss();
                OMError omError = new OMError(error);
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                // The resource id is turned into a string here before it reaches the toaster.
                successFailureToaster.showDialog(getString(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType)));
            }
        };
    }

    private void dismissProgressDialog() {
        // Unlike LoginActivity's version, this one does not check isShowing before dismissing.
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
