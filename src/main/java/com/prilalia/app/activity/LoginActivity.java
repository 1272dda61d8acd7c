/*
 * Signs a user in with a mobile number and a numeric PIN, then loads the profile and opens the
 * next screen. signIn validates the fields and postLoginData posts the credentials; the shared
 * VolleyResult callback routes each reply by its request tag. A login reply stores the session and
 * mobile number, then chains a profile request with that session. The profile reply stores the
 * first name and navigates. The FROM_MONEYONE extra, read in createBundle and kept in a field and
 * in SharedPrefs, decides whether the user goes to the consent screen or the dashboard.
 * onNewIntent returns stored consent details to the caller.
 */
package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalia.app.R;
import com.prilalia.app.component.ConfirmationAlertDialog;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.InternetStatus;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.prilalia.app.utils.Constants;
import com.poovam.pinedittextfield.LinePinField;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SuperActivity {

    /**
     * Intent extra keys and values exchanged with other screens; USERNAME, PASSWORD and SESSION
     * are also JSON field names in the login request and reply.
     */
    public static final String NEW_USER_FROM_MONEYONE = "NEW_USER_FROM_MONEYONE";
    public static final String MOBILE = "MOBILE";
    public static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    public static final String SESSION_ID = "SESSION_ID";
    public static final String SESSION_EXPIRED = "SESSION_EXPIRED";
    public static final String FROM_CHANGE_PIN = "FROM_CHANGE_PIN";
    public static final String USER_DATA = "userData";
    public static final String FIRST_NAME = "firstName";

    public static final String FROM_MONEYONE = "FROM_MONEYONE";
    public static final String CONSENT_ID = "CONSENT_ID";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String SESSION = "session";

    /**
     * Set only when the launch intent carries FROM_MONEYONE, and passed on to registration in
     * signUp; otherwise it stays empty.
     */
    String userMobileNumber = "";
    String fromMoneyOne = "";
    Button buttonLogin;
    CheckBox togglePinShow;
    EditText mobileNumberEditText;
    LinePinField linePinField;
    TextView mobileNumberErrorTextView;
    TextView errorText;
    String mPin, mMobileNumber;
    ProgressDialog progressDialog;
    Context context;
    SharedPrefs sharedPrefs;
    TextView forgotPin;
    VolleyService mVolleyService;
    VolleyResult mResultCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: createBundle fills fromMoneyOne before registerSharedPreference
        // stores it, views are bound before events and PIN visibility touch them, and the callback
        // is built before the VolleyService receives it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        createBundle();
        registerSharedPreference();
        initComponentsView();
        registerValuesAndEvents();
        initializeVolleyService();
        // Called with null only to apply the checkbox's initial state; the view argument is never
        // read.
        togglePinVisibility(null);
    }

    public void togglePinVisibility(View checkView){
        // A checked box selects the password number variation, which masks the digits; unchecked
        // shows them as plain numbers.
        if(togglePinShow.isChecked()){
            linePinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }else{
            linePinField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

    }

    public void signUp(View v) {
        Intent registerIntent = new Intent(this, RegistrationActivity.class);
        registerIntent.putExtra(MOBILE, userMobileNumber);
        startActivity(registerIntent);
    }

    public void forgotPin(View view) {
        Intent forgotPinIntent = new Intent(this, ForgotPinActivity.class);
        startActivity(forgotPinIntent);
    }

    private void registerSharedPreference() {
        sharedPrefs = new SharedPrefs(this);
        // Records this launch's MoneyOne origin, or an empty string when the extra was absent.
        if (!fromMoneyOne.equals(""))
            sharedPrefs.insertFromMoneyOneStatus(fromMoneyOne);
        else
            sharedPrefs.insertFromMoneyOneStatus("");
    }

    private void createBundle() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // The mobile number is read only when FROM_MONEYONE is present, so a MOBILE_NUMBER
            // extra alone is ignored.
            if (mBundle.getString(FROM_MONEYONE) != null) {
                fromMoneyOne = mBundle.getString(FROM_MONEYONE,
                        "");
                userMobileNumber = mBundle.getString(MOBILE_NUMBER, "");
            }
            // Both flags may be set, in which case two toasters are built in turn and the field
            // keeps the session-expired one.
            if(mBundle.getBoolean(FROM_CHANGE_PIN,false)){
                successFailureToaster = new SuccessFailureToaster(context,"success");
                successFailureToaster.showDialog(R.string.pin_changed_successfully);
            }
            if (mBundle.getBoolean(SESSION_EXPIRED, false)){
                successFailureToaster = new SuccessFailureToaster(context,"failure");
                successFailureToaster.showDialog(R.string.session_expired_please_login_to_continue);
            }
        }
    }

    private void initComponentsView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        buttonLogin = findViewById(R.id.button_login);
        errorText = findViewById(R.id.error_pin);
        mobileNumberEditText = findViewById(R.id.mobile_number);
        mobileNumberErrorTextView = findViewById(R.id.mobile_number_error_message);
        linePinField = findViewById(R.id.lineField);
        togglePinShow = findViewById(R.id.toggle_password);
        forgotPin = findViewById(R.id.forgot_pin_text);
    }

    private void registerValuesAndEvents() {
        mobileNumberEditText.setText("");
        mobileNumberErrorTextView.setVisibility(View.INVISIBLE);

        // Completing the PIN hides any earlier PIN error; returning true reports the completion as
        // handled to the field.
        linePinField.setOnTextCompleteListener(enteredText -> {
            errorText.setVisibility(View.GONE);
            return true;
        });
    }

    private void postLoginData() {
        // The button stays disabled until a login or profile reply, or an error, re-enables it,
        // which blocks a second submission while a request is in flight.
        buttonLogin.setEnabled(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        // The "API_LOGIN" tag is what selects the matching branch in notifySuccess.
        mVolleyService.postDataVolley("API_LOGIN", Constants.API_LOGIN, loginObject(), 0);
    }

    private JSONObject loginObject() {
        String mobileNumber = mobileNumberEditText.getText().toString().trim();
        String password = linePinField.getText().toString().trim();

        JSONObject jsonObject = new JSONObject();
        // put only throws for a null key or a non-finite number, so the catch is not expected to
        // run with two string values.
        try {
            jsonObject.put(USERNAME, mobileNumber);
            jsonObject.put(PASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject jsonObject, int requestCode) {
                // The request tag picks the step: a login reply leads to a profile request, and a
                // profile reply leads to navigation.
                switch (requestType) {
                    case "API_LOGIN":
                        try {
                            // A reply without a session field throws here, so nothing is stored
                            // and the button and dialog are reset.
                            String sessionId = jsonObject.getString(SESSION);
                            sharedPrefs.insertSessionId(sessionId);
                            // The number is read again from the field, not from mMobileNumber, so
                            // an edit made while the request was pending would be stored.
                            sharedPrefs.insertMobileNumber(mobileNumberEditText.getText().toString().trim());
                            // The progress dialog is left showing and the button stays disabled
                            // across this chained request.
                            getUserProfileData(sessionId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            buttonLogin.setEnabled(true);
                            dismissProgressIndicator();
                        }
                        break;
                    case "API_GET_PROFILE":
                        // Only a reply that has userData with a readable firstName breaks out of
                        // the switch; a missing userData or a parse failure falls through to
                        // notifyError with the same reply.
                        if (jsonObject.has(USER_DATA)) {
                            try {
                                JSONObject userData = jsonObject.getJSONObject(USER_DATA);
                                sharedPrefs.insertUserName(userData.getString(FIRST_NAME));
                                buttonLogin.setEnabled(true);
                                navigateToNextScreen();
                                dismissProgressIndicator();
                                // This break leaves the switch, skipping the notifyError call
                                // below.
                                break;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        notifyError(requestType, jsonObject, requestCode);
                        break;
                    default:
                        dismissProgressIndicator();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                try {
                    // Any exception while building the error or the toaster is caught so that the
                    // button is still re-enabled.
                    dismissProgressIndicator();
                    buttonLogin.setEnabled(true);
                    OMError omError = new OMError(error);
                    successFailureToaster = new SuccessFailureToaster(context, "failure");
                    // The message resource comes from the error code together with the request
                    // tag, so the same code may read differently for login and for profile.
                    successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
                } catch (Exception e) {
                    e.printStackTrace();
                    buttonLogin.setEnabled(true);
                }
            }
        };
    }

    private void navigateToNextScreen() {
        // MoneyOne logins open the consent screen without finishing, which keeps this activity in
        // the back stack; the normal path finishes it so back from the dashboard does not return
        // to login.
        if (fromMoneyOne.equals(FROM_MONEYONE)) {
            Intent loginIntent = new Intent(this, NewConsentDetailsActivity.class);
            loginIntent.putExtra(FROM_MONEYONE, FROM_MONEYONE);
            startActivity(loginIntent);
        } else {
            Intent loginIntent = new Intent(this, DashBoardActivity.class);
            startActivity(loginIntent);
            finish();
        }
    }

    private void dismissProgressIndicator() {
        // Guarded so that calls from several reply paths are harmless when the dialog is already
        // gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void getUserProfileData(String sessionId) {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // Non-cancelable from this point on, so the user cannot dismiss it while the profile
        // loads.
        progressDialog.setCancelable(false);
        progressDialog.show();
        mVolleyService.getDataVolleyWithSession("API_GET_PROFILE", Constants.API_GET_PROFILE, sessionId, 0);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it finishes only when the positive button of
        // the confirmation dialog is pressed.
        confirmationMessage();
    }

    private void confirmationMessage() {
        String message = context.getString(R.string.sure_want_to_exit);
        String yes = context.getString(R.string.yes);
        String no = context.getString(R.string.no);
        new ConfirmationAlertDialog(context, R.style.overlay_styles, "", message, true, yes, no, btnType -> {
            if (btnType == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        });
    }

    public void signIn(View view) {
        // Both values are trimmed, so surrounding spaces do not count toward the length checks.
        mMobileNumber = mobileNumberEditText.getText().toString().trim();
        mPin = linePinField.getText().toString().trim();

        mobileNumberErrorTextView.setVisibility(View.INVISIBLE);

        if (mMobileNumber.equals("")) {
            mobileNumberErrorTextView.setText(
                    getResources().getString(R.string.enter_mobile_number));
            mobileNumberErrorTextView.setVisibility(View.VISIBLE);
        } else if (!((mMobileNumber.length() >= 10) && (CommonUtils.isValidMobileNumber(mMobileNumber)))) {
            mobileNumberErrorTextView.setText(getString(R.string.enter_valid_mobile_number));
            mobileNumberErrorTextView.setVisibility(View.VISIBLE);
        }

        // The PIN must have at least 6 characters; for example "12345" has length 5, shows the PIN
        // error and sends nothing.
        if ((mPin.equals("")) || (mPin.length() < 6)) {
            errorText.setText(R.string.enter_pin);
            errorText.setVisibility(View.VISIBLE);
        }

        // Validation messages and sending are decided separately, so a request goes out whenever
        // these two conditions hold, whatever messages were shown above.
        if ((CommonUtils.isValidMobileNumber(mMobileNumber)) && (mPin.length() > 5)) {
            if (InternetStatus.isInternetOn(this)) {
                postLoginData();
                mobileNumberErrorTextView.setVisibility(View.INVISIBLE);
            } else {
                InternetStatus.offlineAlert(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // On a new intent this instance stops and reports back to whoever started it for a result,
        // then finishes.
        SharedPrefs consentPrefs = new SharedPrefs(this);
        consentPrefs.insertFromConsentStatus("");
        String consentId = consentPrefs.getAccountOne();
        String sessionId = consentPrefs.getAccountTwo();

        // Hand the stored consent details (or the new-user marker) back to the caller
        Intent returnIntent = new Intent();
        // The new-user marker takes priority over consent details and is cleared once reported, so
        // it is returned only once.
        if (consentPrefs.getIsNewUserFromMoneyOne().equals(NEW_USER_FROM_MONEYONE)) {
            consentPrefs.insertIsNewUserFromMoneyOne("");
            returnIntent.putExtra(NEW_USER_FROM_MONEYONE, NEW_USER_FROM_MONEYONE);
        } else {
            returnIntent.putExtra(CONSENT_ID, consentId);
            returnIntent.putExtra(SESSION_ID, sessionId);
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    
}
