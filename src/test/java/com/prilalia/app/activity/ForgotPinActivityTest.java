/*
 * Covers the forgot-PIN screen. It reaches the screen from sign-in, sends an OTP, resets the PIN,
 * then signs in with the new PIN while the old one is refused. It also checks the messages for a
 * blank, invalid or unknown number, a wrong OTP and a short PIN. The sendOtp and resetPin helpers
 * fill the fields a user would; sendOtp waits for the OTP section, which appears only after the
 * server answers.
 */
package com.prilalia.app.activity;

import static com.prilalia.app.activity.RegistrationActivityTest.toaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalia.app.BackendTest;
import com.prilalia.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ForgotPinActivityTest extends BackendTest {

    @Test
    public void userResetsAForgottenPinFromLoginAndSignsInWithTheNewOne() {
        String mobile = newUser("Meera Das", "111111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_pin_text).performClick();
        ForgotPinActivity forgot = open(shadowOf(login).getNextStartedActivity());
        sendOtp(forgot, mobile);
        assertEquals(forgot.getString(R.string.an_otp_sent_to_mobile, mobile),
                ((TextView) forgot.findViewById(R.id.otp_send_to)).getText().toString());
        resetPin(forgot, server.lastOtp(mobile), "222222");
        // After a successful reset the screen finishes and starts sign-in with the change-PIN
        // flag. Opening that intent makes sign-in show the success toaster.
        waitFor(forgot::isFinishing);

        Intent next = shadowOf(forgot).getNextStartedActivity();
        assertTrue(next.getBooleanExtra(LoginActivity.FROM_CHANGE_PIN, false));
        open(next);
        assertEquals(forgot.getString(R.string.pin_changed_successfully), toaster());
        // The new PIN signs in and the old one is now refused with the invalid-credentials
        // message.
        assertEquals(DashBoardActivity.class.getName(), signIn(mobile, "222222").getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.mobile_number)).setText(mobile);
        ((EditText) again.findViewById(R.id.lineField)).setText("111111");
        again.findViewById(R.id.button_login).performClick();
        waitFor(() -> again.getString(R.string.invalid_mobile_number_or_pin_please_try_again).equals(toaster()));
    }

    @Test
    public void badNumbersOtpsAndPinsAreRefused() {
        ForgotPinActivity forgot = Robolectric.buildActivity(ForgotPinActivity.class).setup().get();
        TextView numberError = forgot.findViewById(R.id.mobile_number_error_message);
        // A blank number and a ten-digit number the screen still rejects each get their inline
        // message. No dialog appears afterwards, so neither reached the server.
        String[][] numbers = {{"", forgot.getString(R.string.enter_mobile_number)},
                {"5123456789", forgot.getString(R.string.enter_valid_mobile_number)}};
        for (String[] number : numbers) {
            ((EditText) forgot.findViewById(R.id.mobile_number)).setText(number[0]);
            forgot.findViewById(R.id.send_otp).performClick();
            assertEquals(View.VISIBLE, numberError.getVisibility());
            assertEquals(number[1], numberError.getText().toString());
        }
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) forgot.findViewById(R.id.mobile_number)).setText("6999999999");
        forgot.findViewById(R.id.send_otp).performClick();
        waitFor(() -> forgot.getString(R.string.provided_mobile_number_is_not_found_please_verify).equals(toaster()));

        String mobile = newUser("Kiran Shah", "111111");
        sendOtp(forgot, mobile);
        String otp = server.lastOtp(mobile);
        // The wrong OTP is whichever of 000000 and 111111 differs from the real one, so it can
        // never match by chance.
        resetPin(forgot, otp.equals("000000") ? "111111" : "000000", "222222");
        String wrongOtp = forgot.getString(R.string.your_entered_otp_is_invalid_please_try_again);
        waitFor(() -> wrongOtp.equals(toaster()));
        // A five-digit PIN with the right OTP is stopped on the screen. The PIN error shows and
        // the toaster still holds the earlier wrong-OTP text, so no new request went out.
        resetPin(forgot, otp, "22222");
        TextView pinError = forgot.findViewById(R.id.error_pin);
        assertEquals(View.VISIBLE, pinError.getVisibility());
        assertEquals(forgot.getString(R.string.please_enter_valid_pin_text), pinError.getText().toString());
        assertEquals(wrongOtp, toaster());
    }

    private static void sendOtp(ForgotPinActivity forgot, String mobile) {
        ((EditText) forgot.findViewById(R.id.mobile_number)).setText(mobile);
        forgot.findViewById(R.id.send_otp).performClick();
        waitFor(() -> forgot.findViewById(R.id.otp_section).getVisibility() == View.VISIBLE);
    }

    private static void resetPin(ForgotPinActivity forgot, String otp, String pin) {
        ((EditText) forgot.findViewById(R.id.otp_field)).setText(otp);
        ((EditText) forgot.findViewById(R.id.lineField)).setText(pin);
        forgot.findViewById(R.id.reset_button).performClick();
    }
}
