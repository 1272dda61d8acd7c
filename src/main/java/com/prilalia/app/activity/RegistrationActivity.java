/*
 * Runs the registration flow by swapping three fragments in one container: sign-up, mobile-number
 * OTP check, then consent. The fragments call the public post methods. Each of these shows the
 * shared progress dialog and sends a POST through VolleyService under a request-type string. The
 * single VolleyResult callback branches on that string and either loads the next step through
 * onNavigationItemSelected or leaves for the link-accounts screen. The shared userLoginModel
 * carries the user's details between steps. onCreate must build the service before the first
 * fragment is loaded.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilalia.app.R;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.fragments.ConsentRegistration;
import com.prilalia.app.fragments.SignUpFragment;
import com.prilalia.app.fragments.VerifyMobileNumber;
import com.prilalia.app.model.OMError;
import com.prilalia.app.model.UserLoginModel;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends SuperActivity {

    /**
     * Holds the user's name, mobile number, password and session id for the whole flow. The
     * callback reads it after sign-up and resend responses, and navigateToLinkAcounts passes it on
     * as an extra.
     */
    public UserLoginModel userLoginModel = new UserLoginModel();
    /**
     * Filled from the MOBILE intent extra; stays empty when the activity was started without
     * extras.
     */
    String userMobileNumber="";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    /**
     * Used both as the first fragment's tag and, in onBackPressed, to tell whether the user is on
     * the first step.
     */
    private String TAG_SIGNUP = "TAG_SIGNUP";
    /**
     * Tag of the fragment last seen on top; it keeps its previous value when the current fragment
     * has no tag.
     */
    private String BACKSTACK_FRAG_TAG = "";

    VolleyService mVolleyService;
    VolleyResult mResultCallback;

    SharedPrefs sharedPrefs;
    String userSub;
    public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * JSON key names used in request bodies and response lookups.
     */
    public static final String RESPONSE = "response";
    public static final String USER_SESSION_ID = "userSessionId";
    public static final String SUCCESS = "success";
    public static final String STATUS = "status";
    public static final String SESSION = "session";
    public static final String USER_CONFIRMED = "userConfirmed";
    public static final String USER_ID = "userID";
    public static final String USER_ID1 = "userId";
    public static final String MOBILE = "MOBILE";
    public static final String GEO_CODE="geoCode";
    public static final String IP="ip";
    public static final String APP="app";
    public static final String OS="os";
    public static final String LOCATION="location";
    public static final String BROWSER="browser";
    public static final String LOGIN_TIME="loginTime";
    public static final String TYPE="type";
    public static final String TERMS_AND_CONDITIONS="termsAndConditions";
    Toolbar registration_toolbar;
    ProgressDialog progressDialog;
    FragmentManager fragmentManager;
    AlertDialog dialog;

    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        context=this;
        setToolbar();
        createBundle();
        registerSharedPreference();
        initComponentsView();
        // The service and its callback are created before the sign-up fragment is loaded, so every
        // post method below finds mVolleyService set.
        initializeVolleyService();

        // Stored here because onBackPressed reads it later.
        fragmentManager=getSupportFragmentManager();

        onNavigationItemSelected(TAG_SIGNUP);
    }

    private void registerSharedPreference() {
        sharedPrefs=new SharedPrefs(this);
        userSub=sharedPrefs.getUserSub();
    }
    private void createBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userMobileNumber = bundle.getString(MOBILE);
        }
    }
    private void setToolbar() {
        registration_toolbar=findViewById(R.id.registration_toolbar);
        setSupportActionBar(registration_toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran on the line before.
        getSupportActionBar().setTitle("");
    }
    private void initComponentsView() {
        // One dialog is shared by all four requests. It is not cancelable, so the user waits until
        // a callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    //User Sign up for OTP Method
    public void postRegisterForOTP(JSONObject object){
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        // The request-type string is the key that notifySuccess and notifyError branch on, so it
        // must match the callback's branch names exactly. Every request here uses request code 0.
        mVolleyService.postDataVolley("API_SIGN_UP",Constants.API_SIGN_UP, object,0);
    }

    public void consentRegistration(JSONObject object){
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        // A response whose status is true ends the flow by opening the link-accounts screen.
        mVolleyService.postDataVolley("API_SET_VUA",Constants.API_SET_VUA, object,0);
    }

    public void postOTP(JSONObject verifyOTPObject){
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        // A "success" response moves the flow to the consent fragment.
        mVolleyService.postDataVolley("API_VALIDATE_OTP",Constants.API_VALIDATE_OTP, verifyOTPObject,0);
    }
    public void postResendOTP(JSONObject object){
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        // A "success" response shows a confirmation dialog naming the mobile number.
        mVolleyService.postDataVolley("API_RESEND_OTP",Constants.API_RESEND_OTP, object,0);
    }

    /**
     * Builds the sign-up body from the model, with termsAndConditions always true. If a put throws
     * JSONException, the error is only printed and the partly filled object is still returned.
     */
    public JSONObject requestObjectForSignup(UserLoginModel userLoginModel) {
        JSONObject object = new JSONObject();
        try {
            object.put(USERNAME, userLoginModel.getmUserName());
            object.put(PHONE_NUMBER, userLoginModel.getmMobileNumber());
            object.put(PASSWORD, userLoginModel.getmPassword());
            object.put(TERMS_AND_CONDITIONS, true);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback,this);
    }
    private void initVolleyCallBack() {
        // One callback serves every request this activity sends, so each branch is chosen by
        // requestType alone.
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                try{
                    if (requestType.equals("API_SIGN_UP")) {
                        try {
                            // The flow continues only when userConfirmed reads as false. A missing
                            // or non-boolean key throws JSONException, which the inner catch
                            // prints, and the dialog is then dismissed after the branches.
                            if (response.getString(USER_CONFIRMED) != null && response.getBoolean(USER_CONFIRMED) != true) {
                                String mSessionId = response.getString(USER_ID);
                                userLoginModel.setmSessionId(mSessionId);
                                // The returned userID is stored in the model and in preferences as
                                // the session value before the OTP fragment replaces sign-up.
                                sharedPrefs.insertUserDetails(null, userLoginModel.getmPassword(), userLoginModel.getmUserName(), userLoginModel.getmUserName(), mSessionId);
                                onNavigationItemSelected("TAG_OTP");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (requestType.equals("API_VALIDATE_OTP")) {
                        // Both dialogs are closed before the response is checked, so a non-success
                        // reply leaves the user on the OTP screen with no message.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dismissProgressDialog();
                        // The comparison ignores case, so "SUCCESS" and "success" both advance to
                        // consent.
                        if (response.getString(RESPONSE).equalsIgnoreCase(SUCCESS)) {
                            onNavigationItemSelected("TAG_CONSENT");
                        }
                    } else if (requestType.equals("API_LOGIN")) {
                        try {
                            // Saves the session token and the model's mobile number to
                            // preferences. No fragment change follows.
                            String mSessionId = response.getString(SESSION);
                            sharedPrefs.insertSessionId(mSessionId);
                            sharedPrefs.insertMobileNumber(userLoginModel.getmMobileNumber());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }else if (requestType.equals("API_SET_VUA")) {
                        if(response.getBoolean(STATUS)) {
                            navigateToLinkAcounts();
                        }
                    }else if (requestType.equals("API_RESEND_OTP")) {
                        if(response.getString(RESPONSE).equalsIgnoreCase(SUCCESS)) {
                            // Stored in the inherited field so that SuperActivity.onStop can close
                            // the dialog if it is still showing.
                            successFailureToaster = new SuccessFailureToaster(context, "success");
                            successFailureToaster.showDialog(getString(R.string.an_otp_has_been_sent_again_to_mobile, userLoginModel.getmMobileNumber()));
                        }
                    }
                    // Reached after every branch unless an exception escapes to the outer catch,
                    // which only prints it.
                    dismissProgressDialog();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void notifyError(String requestType,JSONObject error, int requestCode) {
                dismissProgressDialog();
                // The message is looked up from the server's error code together with the request
                // type, so the same code can read differently per call.
                OMError omError = new OMError(error);
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
            }
        };
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    public void navigateToLinkAcounts(){
        // The model travels as the USER_DATA extra. finish removes registration from the task, so
        // back from the next screen does not return here.
        Intent intent = new Intent(this, NewUserLinkAccountIntro.class);
        intent.putExtra("USER_DATA", userLoginModel);
        startActivity(intent);
        finish();
    }

    //Loading Fragment.
    public boolean onNavigationItemSelected(String fragmentTag) {
        // Known tags are matched ignoring case. An unknown tag loads nothing, yet the method still
        // returns true.
        Fragment fragment = null;
        if (fragmentTag.equalsIgnoreCase(TAG_SIGNUP)) {
            fragment = new SignUpFragment();
        } else if (fragmentTag.equalsIgnoreCase("TAG_OTP")) {
            fragment = new VerifyMobileNumber();
        } else if (fragmentTag.equalsIgnoreCase("TAG_CONSENT")) {
            fragment = new ConsentRegistration();
        }

        if (fragment != null) {
            loadFragment(this, fragment, fragmentTag, R.id.fragment_container);
        }
        return true;
    }
    private void loadFragment(FragmentActivity contextActivity, Fragment fragment, String fragTag, int idContainer) {
        FragmentTransaction transaction = contextActivity.getSupportFragmentManager().beginTransaction();
        // Replacing and adding to the back stack under the same tag makes each step one entry, so
        // back returns to the previous step.
        transaction.replace(idContainer, fragment, fragTag);
        transaction.addToBackStack(fragTag);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The first fragment in the manager's list is treated as the one on screen.
        Fragment currentFragment = fragmentManager.getFragments().get(0);
        if (currentFragment != null && currentFragment.getTag() != null) {
            BACKSTACK_FRAG_TAG = currentFragment.getTag();
        }

        // On the sign-up step, super.onBackPressed runs twice. The first call pops the sign-up
        // entry and the second, with the back stack empty, finishes the activity.
        if (BACKSTACK_FRAG_TAG.equals(TAG_SIGNUP)) {
            super.onBackPressed();
        }
        super.onBackPressed();
    }
}
