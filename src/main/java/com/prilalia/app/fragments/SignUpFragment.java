/*
 * Collects a name, a ten-digit mobile number and a six-digit PIN for registration. When sign-up is
 * tapped it checks every field and the terms checkbox, and only if all pass and the device is
 * online does it hand a JSON request to the hosting RegistrationActivity. onCreateView inflates
 * the layout, looks up the views, routes every clickable view to the single onClick dispatcher and
 * applies the PIN masking state. The entered values are written into the activity's shared
 * userLoginModel before the request is built, so later registration steps read them from there.
 */
package com.prilalia.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.prilalia.app.R;
import com.prilalia.app.activity.CommonInfo;
import com.prilalia.app.activity.LoginActivity;
import com.prilalia.app.activity.RegistrationActivity;
import com.prilalia.app.utils.CommonUtils;
import com.prilalia.app.utils.InternetStatus;
import com.poovam.pinedittextfield.LinePinField;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignUpFragment extends Fragment implements View.OnClickListener {

    Context context;
    TextView buttonLogin;
    TextView buttonTnc;
    Button buttonSignup;
    EditText fieldUserName;
    EditText fieldMobileNumber;
    CheckBox fieldTnC;
    CheckBox togglePinShow;
    LinePinField linePinField;
    View layoutView;
    TextView errorText;
    TextView errorTnC;
    TextInputLayout tlUserName;
    TextInputLayout tlMobileNumber;
    ImageView pinInfoIcon;
    ImageView mobileNumberInfoIcon;
    TextView nameErrorMessage;
    TextView mobileErrorMessage;
    /**
     * Filled with trimmed field text by validateAllFields; prepareObjectForSignUP copies them into
     * the parent's model.
     */
    String mMobileNumber = "";
    String mUserName = "";
    String mAppPin = "";
    RegistrationActivity parentActivity;
    /**
     * Built once in onCreate and reused for every tap on the terms link.
     */
    CustomTabsIntent customTabsIntent;
    CustomTabsIntent.Builder builder;

    public SignUpFragment() {
    }

    public static SignUpFragment newInstance(String param1, String param2) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the custom tab is ready whenever openTermsAndConditions
        // is called.
        setupTermsAndConditionsTab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        initComponentsView();
        registerEventsAndValues();
        // Passing null is fine because the method reads only the checkbox state; this applies the
        // starting mask before the user toggles anything.
        togglePinVisibility(null);
        return layoutView;
    }

    private void initComponentsView() {
        linePinField = layoutView.findViewById(R.id.pin);
        fieldUserName = layoutView.findViewById(R.id.user_name);
        fieldMobileNumber = layoutView.findViewById(R.id.mobile_number);
        fieldTnC = layoutView.findViewById(R.id.tnc);
        togglePinShow = layoutView.findViewById(R.id.toggle_password);
        buttonLogin = layoutView.findViewById(R.id.button_login);
        buttonTnc = layoutView.findViewById(R.id.button_tnc);
        buttonSignup = layoutView.findViewById(R.id.button_signup);
        errorText = layoutView.findViewById(R.id.error_pin);
        errorTnC = layoutView.findViewById(R.id.error_tnc);
        pinInfoIcon = layoutView.findViewById(R.id.pin_info_icon);
        mobileNumberInfoIcon = layoutView.findViewById(R.id.mobile_number_info_icon);
        nameErrorMessage = layoutView.findViewById(R.id.user_name_error_message);
        mobileErrorMessage = layoutView.findViewById(R.id.mobile_number_error_message);
        // When the name field loses focus, its text is split on single spaces and the empty pieces
        // left by repeated spaces are dropped. Each remaining word gets an upper-case first
        // letter, and the rejoined result replaces the field text; for example "  ravi  kumar"
        // becomes "Ravi Kumar".
        fieldUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    try {
                        AsyncTask.execute(() -> {
                            String str[] = fieldUserName.getText().toString().split(" ");
                            StringBuilder sb = new StringBuilder();
                            for (int i=0; i<str.length;i++) {
                                if(str[i].length()>0){
                                    sb.append((str[i].substring(0, 1).toUpperCase() + str[i].substring(1)) + " ");
                                }
                            }
                            // The work runs on AsyncTask's background pool, so setText is posted
                            // back to the view's own thread.
                            fieldUserName.post(()->{
                                fieldUserName.setText(sb.toString().trim());
                            });
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public void registerEventsAndValues() {
        // The host must be a RegistrationActivity, or this cast throws a ClassCastException.
        parentActivity = (RegistrationActivity) getActivity();
        buttonLogin.setOnClickListener(this);
        buttonTnc.setOnClickListener(this);
        buttonSignup.setOnClickListener(this);
        togglePinShow.setOnClickListener(this);
        pinInfoIcon.setOnClickListener(this);
        mobileNumberInfoIcon.setOnClickListener(this);
        // Hides any earlier PIN error as soon as the pin field reports a complete entry.
        linePinField.setOnTextCompleteListener(enteredText->{
            errorText.setVisibility(View.INVISIBLE);
            return true;
        });
    }

    public void togglePinVisibility(View checkView) {
        // When checked, the digits are masked as a numeric password. When unchecked, they are
        // shown as plain numbers.
        if (togglePinShow.isChecked()) {
            linePinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            linePinField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void doSignup(View view) {
        validateAllFields();
    }

    public void navigateToLogin(View view) {
        // Uses the context saved in onAttach, and finishes the host so that Back does not return
        // to sign-up.
        Intent intentLogin = new Intent(context, LoginActivity.class);
        startActivity(intentLogin);
        ((Activity)context).finish();
    }

    private void validateAllFields() {
        // Every check below runs even after one fails, so all error messages appear together; flag
        // records whether any check failed.
        boolean flag = true;
        mMobileNumber = fieldMobileNumber.getText().toString().trim();
        mUserName = fieldUserName.getText().toString().trim();
        mAppPin = linePinField.getText().toString();
        if (mUserName.equals("") || !validateUsername(mUserName)) {
            flag = false;
            nameErrorMessage.setVisibility(View.VISIBLE);
            nameErrorMessage.setText(R.string.please_enter_valid_name_text);
        } else {
            nameErrorMessage.setVisibility(View.INVISIBLE);
        }
        // The trimmed number must be exactly 10 characters long and also pass
        // CommonUtils.isValidMobileNumber.
        if (mMobileNumber.equals("") || mMobileNumber.length() != 10 || !CommonUtils.isValidMobileNumber(mMobileNumber)) {
            flag = false;
            mobileErrorMessage.setVisibility(View.VISIBLE);
            mobileErrorMessage.setText(R.string.please_enter_valid_mobile_number);
        } else {
            mobileErrorMessage.setVisibility(View.INVISIBLE);
        }
        // The PIN is not trimmed and must be exactly six characters long.
        if (mAppPin.equals("") || mAppPin.length()!=6) {
            flag = false;
            errorText.setText(getString(R.string.please_enter_valid_pin_text));
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.INVISIBLE);
        }
        if (!fieldTnC.isChecked()) {
            flag = false;
            errorTnC.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), R.string.accept_terms_conditions, Toast.LENGTH_SHORT).show();
        } else {
            errorTnC.setVisibility(View.INVISIBLE);
        }
        // A request is sent only when all four checks pass and InternetStatus reports a
        // connection. Otherwise the offline alert is shown and nothing is sent.
        if (flag) {
            if (InternetStatus.isInternetOn(getContext())) {
                parentActivity.postRegisterForOTP(prepareObjectForSignUP());
            } else {
                InternetStatus.offlineAlert(getContext());
            }
        }
    }

    /**
     * Accepts only ASCII letters and spaces, with at least one character: "Ravi Kumar" passes,
     * while "Ravi2" or a name with accented letters fails.
     */
    private boolean validateUsername(String userName) {
        Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
        Matcher ms = ps.matcher(userName);
        return ms.matches();
    }

    /**
     * Writes the name, number and PIN into the parent's shared userLoginModel, then asks the
     * parent to build the JSON from that model. VerifyMobileNumber later reads the name and number
     * from the same model.
     */
    private JSONObject prepareObjectForSignUP() {
        mUserName = mUserName.trim();
        mMobileNumber = mMobileNumber.trim();
        this.parentActivity.userLoginModel.setmUserName(mUserName);
        this.parentActivity.userLoginModel.setmMobileNumber(mMobileNumber);
        this.parentActivity.userLoginModel.setmPassword(mAppPin);
        return this.parentActivity.requestObjectForSignup(this.parentActivity.userLoginModel);
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // Kept for building intents and for finishing the host activity in navigateToLogin.
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id, and any id not listed is ignored.
        switch (view.getId()) {
            case R.id.button_login:
                navigateToLogin(view);
                break;
            case R.id.button_signup:
                doSignup(view);
                break;
            case R.id.button_tnc:
                openTermsAndConditions(view);
                break;
            case R.id.toggle_password:
                togglePinVisibility(view);
                break;
            case R.id.pin_info_icon:
                openCommonInfo(R.string.why_should_i_add_authorization, R.string.lorem_ipsum_text);
                break;
            case R.id.mobile_number_info_icon:
                openCommonInfo(R.string.why_is_my_mobile_number_required, R.string.lorem_ipsum_text);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves both string resource ids to text and passes them to CommonInfo under the keys
     * QUESTION and ANSWER.
     */
    public void openCommonInfo(int questionId, int answerId) {
        Intent intent = new Intent(context, CommonInfo.class);
        intent.putExtra("QUESTION", context.getResources().getString(questionId));
        intent.putExtra("ANSWER", context.getResources().getString(answerId));
        startActivity(intent);
    }

    public void openTermsAndConditions(View view) {
        // Depends on customTabsIntent having been built in onCreate.
        customTabsIntent.launchUrl(getContext(), Uri.parse("https://www.terms.example/tandc.html"));
    }
    private void setupTermsAndConditionsTab() {
        builder = new CustomTabsIntent.Builder();
        // The toolbar takes the colorPrimaryDark colour, and the page title is shown.
        builder.setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
        builder.setShowTitle(true);
        customTabsIntent = builder.build();
    }
}
