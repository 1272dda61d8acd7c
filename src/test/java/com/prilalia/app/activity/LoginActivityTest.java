/*
 * Tests sign-in: storing the session, mobile and first name before opening the dashboard; inline
 * checks that stop bad input before any request; server rejections; a profile reply without user
 * data; an expired session that sends the dashboard back to sign-in; the exit confirmation on
 * back; and the PIN mask toggle. Helpers fill the form and read either the inline error texts or
 * the toaster dialog's text.
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilalia.app.BackendTest;
import com.prilalia.app.R;
import com.prilalia.app.component.SharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends BackendTest {

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void submit(LoginActivity login, String mobile, String pin) {
        ((EditText) login.findViewById(R.id.mobile_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.lineField)).setText(pin);
        login.findViewById(R.id.button_login).performClick();
    }

    /**
     * A hidden error reads as "", so expecting "" means no error is shown.
     */
    private static String shownError(LoginActivity login, int id) {
        TextView error = login.findViewById(id);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    private static String toasterText() {
        // Reads the latest dialog, which at these points is the toaster.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_success)).getText().toString();
    }

    /** The text of the failure toaster, once the login request has been answered. */
    private static String toasterAfterReply(LoginActivity login) {
        // The button stays disabled while a request is in flight. Checking it is disabled first
        // proves a request went out, and waiting for it to be enabled again means the reply has
        // been handled.
        View button = login.findViewById(R.id.button_login);
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);
        return toasterText();
    }

    @Test
    public void signInStoresTheSessionPhoneAndFirstNameAndOpensTheDashboard() {
        String mobile = newUser("Asha Rao", "246810");
        Intent next = signIn(mobile, "246810");

        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        SharedPrefs prefs = new SharedPrefs(open(next));
        assertFalse(prefs.getSessionToken().isEmpty());
        assertEquals(mobile, prefs.getUserMobileNumber());
        // Only the first word of the full name is stored.
        assertEquals("Asha", prefs.getUserFirstName());
    }

    @Test
    public void badInputIsStoppedOnTheScreenAndRejectedSignInsShowTheirMessages() {
        String mobile = newUser("Ravi Kumar", "135790");
        LoginActivity login = login();
        // Both fields are checked in one pass, so a blank number and a four-digit PIN are flagged
        // together.
        submit(login, "", "1357");
        assertEquals(login.getString(R.string.enter_mobile_number), shownError(login, R.id.mobile_number_error_message));
        assertEquals(login.getString(R.string.enter_pin), shownError(login, R.id.error_pin));
        submit(login, "5123456789", "135790");
        assertEquals(login.getString(R.string.enter_valid_mobile_number), shownError(login, R.id.mobile_number_error_message));
        assertEquals("", shownError(login, R.id.error_pin));
        // A five-digit PIN is flagged even though the number is valid.
        submit(login, mobile, "13579");
        assertEquals("", shownError(login, R.id.mobile_number_error_message));
        assertEquals(login.getString(R.string.enter_pin), shownError(login, R.id.error_pin));
        assertTrue("no request sent", login.findViewById(R.id.button_login).isEnabled());

        // A wrong PIN and an unknown number both reach the server; the screen stays open after
        // each.
        submit(login, mobile, "111111");
        assertEquals(login.getString(R.string.invalid_mobile_number_or_pin_please_try_again), toasterAfterReply(login));
        submit(login, "6000000001", "135790");
        assertEquals(login.getString(R.string.provided_mobile_number_is_not_found_please_verify), toasterAfterReply(login));
        assertFalse(login.isFinishing());

        submit(login, mobile, "135790");
        // A profile reply without user data is handed to the callback, which shows the retry
        // message and enables the button again. The server's genuine replies to this sign-in then
        // finish the screen.
        login.mResultCallback.notifySuccess("API_GET_PROFILE", new JSONObject(), 0); // a profile without its user data
        assertTrue(login.findViewById(R.id.button_login).isEnabled());
        assertEquals(login.getString(R.string.something_went_wrong_kindly_retry_after_an_hour), toasterText());
        waitFor(login::isFinishing); // the server's own answers
    }

    @Test
    public void anExpiredSessionBringsTheUserBackToSignIn() {
        String mobile = newUser("Meena Iyer", "112233");
        Intent next = signIn(mobile, "112233");
        // The sessions expire after sign-in but before the dashboard opens, so the dashboard's
        // first request meets an expired session.
        server.expireSessions(mobile);
        DashBoardActivity dashboard = open(next);

        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent back = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        open(back);
        assertEquals(dashboard.getString(R.string.session_expired_please_login_to_continue), toasterText());
    }

    @Test
    public void backAsksBeforeLeavingAndYesCloses() {
        LoginActivity login = login();
        // Back alone does not finish the screen; it only raises the exit confirmation.
        login.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.sure_want_to_exit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(login.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's handler run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void theCheckboxMasksAndShowsThePin() {
        LoginActivity login = login();
        EditText pin = login.findViewById(R.id.lineField);
        View toggle = login.findViewById(R.id.toggle_password);

        // ticked at the start: masked
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, pin.getInputType());
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertEquals(InputType.TYPE_CLASS_NUMBER, pin.getInputType());
        assertFalse(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
