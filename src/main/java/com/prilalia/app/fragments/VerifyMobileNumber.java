/*
 * Shows where the OTP was sent and lets the user enter it, request a resend, or go back to change
 * the number during registration. onCreateView finds the views, then reads the name and mobile
 * number from the hosting RegistrationActivity's userLoginModel, so the sign-up step must already
 * have filled that model. As soon as the pin field reports completion, the code and number go to
 * the activity's postOTP as JSON. The resend and edit actions also go through the activity.
 * changeUIElement lets a caller switch the header between its initial and loading states.
 */
package com.prilalia.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prilalia.app.R;
import com.prilalia.app.activity.RegistrationActivity;
import com.poovam.pinedittextfield.LinePinField;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobileNumber extends Fragment implements View.OnClickListener {
    String mMobileNumber = "";
    String mUserName = "";
    String mOTP;
    String otpSentToText;
    /**
     * These are the only values changeUIElement acts on; any other string changes nothing.
     */
    private static final String INITIAL = "INITIAL";
    private static final String LOADING = "LOADING";
    TextView otpSentTo, userNameTextView, mobileNumberTextView, otpTimerText, operationType;
    ImageView buttonEditNumber, otpInitialImage, otpLoadingImage;
    Button resendButton;
    Context context;
    View viewLayout;
    LinePinField linePinField;
    RegistrationActivity parentActivity;
    LinearLayout resendSection;

    public VerifyMobileNumber() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewLayout = inflater.inflate(R.layout.fragment_verify_mobile_number, container, false);
        initializeViews();
        // Must follow initializeViews, because it writes into the views found there.
        setInitialValues();
        registerEvents();
        return viewLayout;
    }

    public void initializeViews() {
        otpSentTo = viewLayout.findViewById(R.id.otp_send_to);
        userNameTextView = viewLayout.findViewById(R.id.user_name);
        mobileNumberTextView = viewLayout.findViewById(R.id.mobile_number);
        operationType = viewLayout.findViewById(R.id.operation_type);
        otpInitialImage = viewLayout.findViewById(R.id.otp_initial_image);
        otpLoadingImage = viewLayout.findViewById(R.id.otp_loading_image);
        buttonEditNumber = viewLayout.findViewById(R.id.edit_mob_button);
        linePinField = viewLayout.findViewById(R.id.lineField);
        resendButton = viewLayout.findViewById(R.id.resend_button);
        otpTimerText = viewLayout.findViewById(R.id.signup_otp_timer);
        resendSection = viewLayout.findViewById(R.id.resend_section);
    }

    public void setInitialValues() {
        parentActivity = (RegistrationActivity) getActivity();
        mMobileNumber = parentActivity.userLoginModel.getmMobileNumber();
        mUserName = parentActivity.userLoginModel.getmUserName();
        otpSentToText = getString(R.string.an_otp_sent_to_mobile, mMobileNumber);
        otpSentTo.setText(otpSentToText);
        // The name gets a leading space and a trailing comma before it is shown.
        userNameTextView.setText(" " + mUserName + ", ");
        mobileNumberTextView.setText(mMobileNumber);
    }

    public void registerEvents() {
        // On completion, the code is stored and sent at once, and the timer text is hidden.
        linePinField.setOnTextCompleteListener(enteredText->{
            mOTP = enteredText;
            verifyWithOTP();
            otpTimerText.setVisibility(View.INVISIBLE);
            return true;
        });
        buttonEditNumber.setOnClickListener(this);
        resendButton.setOnClickListener(this);
    }

    /**
     * Uses the activity's back press to return to the previous screen. This requires the attached
     * context to be a RegistrationActivity.
     */
    public void editMobileNumber(View v) {
        ((RegistrationActivity) this.context).onBackPressed();
    }

    public void goToConsentRequest() {
        // Focus is cleared before the request is posted.
        linePinField.clearFocus();
        ((RegistrationActivity) this.context).postOTP(prepareOTPRequestObject());
    }

    public void verifyWithOTP() {
        goToConsentRequest();
    }

    private JSONObject prepareOTPRequestObject() {
        // Reads the code from the field rather than from mOTP; both come from the same completed
        // entry. The mobile number goes under "username".
        String otpString = linePinField.getText().toString();
        JSONObject object = new JSONObject();
        try {
            object.put("username", mMobileNumber);
            object.put("code", otpString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * A resend needs only the mobile number, sent under "username".
     */
    private JSONObject prepareResendOTPRequestObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("username", mMobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void resendOTP() {
        parentActivity.postResendOTP(prepareResendOTPRequestObject());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_mob_button:
                editMobileNumber(view);
                break;
            case R.id.resend_button:
                resendOTP();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * LOADING hides the initial image and shows the verifying text; INITIAL hides the loading
     * image. type must not be null, because equals is called on it.
     */
    public void changeUIElement(String type) {
        if(type.equals(LOADING)){
            otpInitialImage.setVisibility(View.GONE);
            operationType.setText(R.string.verifying_mobile_number);
        }else if(type.equals(INITIAL)){
            otpLoadingImage.setVisibility(View.GONE);
            operationType.setText(R.string.verify_mobile_number);
        }
    }
}
