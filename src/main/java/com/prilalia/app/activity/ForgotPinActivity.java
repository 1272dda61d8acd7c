package com.prilalia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalia.app.R;
import com.prilalia.app.component.SuccessFailureToaster;
import com.prilalia.app.model.OMError;
import com.prilalia.app.utils.CommonService;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.Constants;
import com.prilalia.app.utils.InternetStatus;
import com.prilalia.app.volleyservices.VolleyResult;
import com.prilalia.app.volleyservices.VolleyService;
import com.poovam.pinedittextfield.LinePinField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets the login PIN in two steps: the mobile number gets an OTP, then the OTP and the new PIN
 * are confirmed and the user signs in again.
 */
public class ForgotPinActivity extends SuperActivity {

    public static final String USERNAME = "username";
    public static final String CODE = "code";
    public static final String PASSWORD = "password";

    EditText mobileNumberEditText;
    TextView mobileNumberErrorTextView, otpSentTo, errorText;
    LinePinField otpField, linePinField;
    CheckBox togglePinShow;
    LinearLayout mobileSection, otpSection;
    String mMobileNumber;
    ProgressDialog progressDialog;
    Context context;
    VolleyService mVolleyService;
    VolleyResult mResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);
        context = this;
        setToolBar(R.string.forgot_pin);
        initComponentsView();
        initializeVolleyService();
        togglePinVisibility(null);
    }

    private void initComponentsView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        mobileSection = findViewById(R.id.mobile_section);
        otpSection = findViewById(R.id.otp_section);
        mobileNumberEditText = findViewById(R.id.mobile_number);
        mobileNumberErrorTextView = findViewById(R.id.mobile_number_error_message);
        otpSentTo = findViewById(R.id.otp_send_to);
        otpField = findViewById(R.id.otp_field);
        linePinField = findViewById(R.id.lineField);
        togglePinShow = findViewById(R.id.toggle_password);
        errorText = findViewById(R.id.error_pin);
    }

    public void togglePinVisibility(View checkView) {
        CommonService.togglePinVisibility(togglePinShow, linePinField);
    }

    /**
     * Sends (or, from the OTP step, resends) the OTP to the entered mobile number.
     */
    public void sendOtp(View view) {
        mMobileNumber = mobileNumberEditText.getText().toString().trim();

        mobileNumberErrorTextView.setVisibility(View.INVISIBLE);

        if (mMobileNumber.equals("")) {
            mobileNumberErrorTextView.setText(
                    getResources().getString(R.string.enter_mobile_number));
            mobileNumberErrorTextView.setVisibility(View.VISIBLE);
        } else if (!((mMobileNumber.length() >= 10) && (CommonUtils.isValidMobileNumber(mMobileNumber)))) {
            mobileNumberErrorTextView.setText(getString(R.string.enter_valid_mobile_number));
            mobileNumberErrorTextView.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.isValidMobileNumber(mMobileNumber)) {
            if (InternetStatus.isInternetOn(this)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(USERNAME, mMobileNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.show();
                mVolleyService.postDataVolley("API_FORGOT_PASSWORD", Constants.API_FORGOT_PASSWORD, jsonObject, 0);
            } else {
                InternetStatus.offlineAlert(this);
            }
        }
    }

    public void resetPin(View view) {
        String otp = otpField.getText().toString().trim();
        String pin = linePinField.getText().toString().trim();

        errorText.setVisibility(View.INVISIBLE);

        if (otp.length() < 6) {
            errorText.setText(R.string.enter_otp);
            errorText.setVisibility(View.VISIBLE);
        } else if (pin.length() != 6) {
            errorText.setText(R.string.please_enter_valid_pin_text);
            errorText.setVisibility(View.VISIBLE);
        } else if (InternetStatus.isInternetOn(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(USERNAME, mMobileNumber);
                jsonObject.put(CODE, otp);
                jsonObject.put(PASSWORD, pin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.show();
            mVolleyService.postDataVolley("API_FORGOT_PASSWORD_CONFIRM", Constants.API_FORGOT_PASSWORD_CONFIRM, jsonObject, 0);
        } else {
            InternetStatus.offlineAlert(this);
        }
    }

    private void initializeVolleyService() {
        initVolleyCallBack();
        mVolleyService = new VolleyService(mResultCallback, this);
    }

    private void initVolleyCallBack() {
        mResultCallback = new VolleyResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response, int requestCode) {
                progressDialog.dismiss();
                if (requestType.equals("API_FORGOT_PASSWORD")) {
                    if (otpSection.getVisibility() == View.VISIBLE) {
                        successFailureToaster = new SuccessFailureToaster(context, "success");
                        successFailureToaster.showDialog(getString(R.string.an_otp_has_been_sent_again_to_mobile, mMobileNumber));
                    } else {
                        otpSentTo.setText(getString(R.string.an_otp_sent_to_mobile, mMobileNumber));
                        mobileSection.setVisibility(View.GONE);
                        otpSection.setVisibility(View.VISIBLE);
                    }
                } else if (requestType.equals("API_FORGOT_PASSWORD_CONFIRM")) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    loginIntent.putExtra(LoginActivity.FROM_CHANGE_PIN, true);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                    finish();
                }
            }

            @Override
            public void notifyError(String requestType, JSONObject error, int requestCode) {
                progressDialog.dismiss();
                OMError omError = new OMError(error);
                successFailureToaster = new SuccessFailureToaster(context, "failure");
                successFailureToaster.showDialog(CommonUtils.getErrorStringResFor(omError.getErrorCode(), requestType));
            }
        };
    }
}
