/*
 * Shows a registration step with the user's name and mobile number from the host
 * RegistrationActivity's login model, prefilling the ID field with the mobile number. On Confirm
 * it checks that the ID is not blank, checks connectivity, and passes a JSON body to the
 * activity's consentRegistration. The host must be a RegistrationActivity whose userLoginModel is
 * already filled before the view is created.
 */
package com.prilalia.app.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.prilalia.app.R;
import com.prilalia.app.activity.RegistrationActivity;
import com.prilalia.app.model.UserLoginModel;
import com.prilalia.app.utils.InternetStatus;
import com.poovam.pinedittextfield.LinePinField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the confirm button is registered with this click listener.
 */
public class ConsentRegistration extends Fragment implements View.OnClickListener {

    View viewLayout;
    // OTP Validation Fields
    Button buttonConfirm;
    TextInputLayout tlConsentId;
    EditText yourOneMoneyId;
    LinePinField linePinField;
    TextView errorText, tvUserName, yourMobileNumber;
    CheckBox togglePinShow;
    // User Data
    RegistrationActivity parentActivity;
    UserLoginModel mUserLoginModel;
    // Activity Fields
    String mConsentId = "";
    String mConsentPIN = "";
    private OnFragmentInteractionListener mListener;

    public ConsentRegistration() {
        // Required empty public constructor
    }

    public static ConsentRegistration newInstance(String param1, String param2) {
        ConsentRegistration fragment = new ConsentRegistration();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewLayout = inflater.inflate(R.layout.fragment_consent_registration, container, false);
        // Initializing views
        initializeViews();
        // Setting initial field values
        setInitialValues();
        // Register listeners
        registerEvents();
        togglePinVisibility();

        return viewLayout;
    }

    public void initializeViews() {
        tlConsentId = viewLayout.findViewById(R.id.tl_onemoney_id);
        yourOneMoneyId = viewLayout.findViewById(R.id.et_onemoney_id);
        tvUserName = viewLayout.findViewById(R.id.user_name);
        yourMobileNumber = viewLayout.findViewById(R.id.tv_mob_num);
        errorText = viewLayout.findViewById(R.id.error_pin);
        buttonConfirm = viewLayout.findViewById(R.id.button_confirm);
    }

    public void setInitialValues() {
        // Getting username and mobile number
        parentActivity = (RegistrationActivity) getActivity();
        mUserLoginModel = parentActivity.userLoginModel;
        String mobileNumber = mUserLoginModel.getmMobileNumber();
        // Long.parseLong needs an all-digit number; a non-numeric or null value throws, and
        // leading zeros are lost, e.g. "0987" shows as 987.
        String otpSentToText = getString(R.string.your_mobile_number_is, Long.parseLong(mobileNumber));
        yourMobileNumber.setText(otpSentToText);
        yourOneMoneyId.setText(mobileNumber);
        tvUserName.setText(mUserLoginModel.getmUserName());
    }

    public void registerEvents() {
        buttonConfirm.setOnClickListener(this);
    }

    private void validateAllFields() {
        boolean allFieldsVerified = true;
        // Consent ID validation
        mConsentId = yourOneMoneyId.getText().toString().trim();
        // Trimming makes a field of spaces count as empty; then helper text is shown and nothing
        // is sent.
        if (mConsentId.equals(null) || mConsentId.equals("") || mConsentId.length() < 1) {
            allFieldsVerified = false;
            tlConsentId.setHelperText(getString(R.string.please_enter_your_onemoney_id));
        }

        if (allFieldsVerified) {
            // Old errors are cleared before the connectivity check; when offline an alert is shown
            // and no request is made.
            removeErrorsFromAllFields();
            if (InternetStatus.isInternetOn(parentActivity)) {
                parentActivity.consentRegistration(prepareRequestObject());
            } else {
                InternetStatus.offlineAlert(getContext());
            }
        }
    }

    private JSONObject prepareRequestObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The phone number comes from the login model, not from the editable ID field.
            jsonObject.put("phone_number", parentActivity.userLoginModel.getmMobileNumber());
            // The ID gets a fixed domain suffix, so the user enters only the part before it.
            jsonObject.put("vua", mConsentId + "@onemoney");
            // consentPin is taken from the login model's password field; this screen reads no PIN
            // of its own.
            jsonObject.put("consentPin", parentActivity.userLoginModel.getmPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void removeErrorsFromAllFields() {
        // Removing errors from all fields
        tlConsentId.setHelperText("");
        errorText.setVisibility(View.GONE);
    }

    public void togglePinVisibility() {
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface, so onButtonPressed does
        // nothing otherwise.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment no longer points at the activity.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Checks the id so that any other view later given this listener does not trigger
        // validation.
        if (view.getId() == R.id.button_confirm) {
            validateAllFields();
        }

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
