/*
 * Drives registration against the backend stub inherited from BackendTest, through the sign-up
 * form, the OTP step and the ID step, on to the link-accounts intro and the dashboard. Other tests
 * cover the info icons and terms link, form validation, OTP failures and the capitalising of the
 * name on focus loss. The step on screen is read from the tag of the fragment in
 * fragment_container through onStep. Success and failure messages are read from the latest showing
 * dialog through toaster, and waitFor holds each check until the asynchronous answer has changed
 * the screen.
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.prilalia.app.BackendTest;
import com.prilalia.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

public class RegistrationActivityTest extends BackendTest {

    /**
     * One mobile number and PIN run through the whole path: sign-up, OTP check, ID entry, the
     * intro screen, a fresh sign-in, and an account delink that the same PIN authorises.
     */
    @Test
    public void newUserSignsUpVerifiesTheNumberSetsTheIdAndReachesTheDashboard() throws Exception {
        String mobile = "7000000001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        withText(login.getWindow().getDecorView(), "Sign up").performClick();
        // The sign-up click only records an intent, so open builds the registration screen from
        // that captured intent.
        RegistrationActivity registration = open(shadowOf(login).getNextStartedActivity());
        submitSignUp(registration, "Asha Rao", mobile, "246810", true);
        // The step is known from the fragment's tag rather than from a visible view, and it
        // changes only after the server has answered the sign-up.
        waitFor(() -> onStep(registration, "TAG_OTP"));
        assertTrue(shownTexts(registration.findViewById(R.id.fragment_container))
                .contains(registration.getString(R.string.an_otp_sent_to_mobile, mobile)));
        registration.findViewById(R.id.resend_button).performClick();
        // The resend toast uses a different string from the first send, so this check tells the
        // two sends apart.
        waitFor(() -> registration.getString(R.string.an_otp_has_been_sent_again_to_mobile, mobile).equals(toaster()));
        ((EditText) registration.findViewById(R.id.lineField)).setText(server.lastOtp(mobile));
        waitFor(() -> onStep(registration, "TAG_CONSENT"));
        EditText id = registration.findViewById(R.id.et_onemoney_id);
        // The ID field starts out filled with the mobile number, and overwriting it checks that
        // the typed ID is the one used.
        assertEquals(mobile, id.getText().toString());
        id.setText("asha.rao");
        registration.findViewById(R.id.button_confirm).performClick();
        // Confirming the ID finishes the registration screen before its next activity is read.
        waitFor(registration::isFinishing);
        // A consent request for the new ID is queued on the server before the intro screen opens.
        server.requestConsent(new JSONObject().put("vua", "asha.rao@onemoney").put("fiuID", "FIU-1"));

        // The intro greets the user by the sign-up name and lists exactly these five identifier
        // kinds, in this order.
        NewUserLinkAccountIntro intro = open(shadowOf(registration).getNextStartedActivity());
        assertEquals(intro.getString(R.string.welcome_user, "Asha Rao"),
                ((TextView) intro.findViewById(R.id.welcome_user)).getText().toString());
        assertEquals(Arrays.asList(intro.getString(R.string.mobile_number), intro.getString(R.string.crn_number_text),
                        intro.getString(R.string.account_number), intro.getString(R.string.folio_number),
                        intro.getString(R.string.policy_number)),
                shownTexts(intro.findViewById(R.id.account_link_list_view)));
        withText(intro.getWindow().getDecorView(), intro.getString(R.string.link_accounts_label)).performClick();
        // The result callback is called directly with status false, so the refusal path runs
        // without a server round trip; the progress dialog must be closed and the retry message
        // shown.
        intro.mResultCallback.notifySuccess("API_LOGIN", new JSONObject().put("status", false), 0); // refused by its status
        assertFalse(intro.progressDialog.isShowing());
        assertEquals(intro.getString(R.string.something_went_wrong_kindly_retry_after_an_hour), toaster());
        waitFor(intro::isFinishing); // the server's own answer
        // Even after the refusal, the intro moves on to the dashboard.
        assertEquals(DashBoardActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Signing in again with the sign-up PIN must also lead to the dashboard.
        Intent home = signIn(mobile, "246810");
        assertEquals(DashBoardActivity.class.getName(), home.getComponent().getClassName());

        // her PIN is her consent PIN too: it delinks an account
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        DashBoardActivity dashboard = open(home);
        // Switching the bottom navigation to accounts loads the linked account asynchronously,
        // which is why the test waits for the delink view to exist.
        dashboard.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_accounts);
        waitFor(() -> dashboard.findViewById(R.id.tv_delink) != null);
        dashboard.findViewById(R.id.tv_delink).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation dialog, the PIN popup takes the login PIN. Success shows as a
        // toast, and the accounts page then reports that no accounts are linked.
        NewConsentDetailsActivityTest.enterOtp(NewConsentDetailsActivityTest.popup(dashboard), "246810");
        waitFor(() -> dashboard.getString(R.string.account_delink_success).equals(BanksListActivityTest.toaster()));
        waitFor(() -> shownTexts(dashboard.findViewById(R.id.fragment_container)).contains(dashboard.getString(R.string.no_accounts_are_linked)));
    }

    @Test
    public void infoIconsShowTheirQuestionAndTheTermsLinkOpensACustomTab() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Each pair holds an icon's view id and the question string its info screen must show,
        // with the same placeholder answer for both.
        int[][] icons = {{R.id.pin_info_icon, R.string.why_should_i_add_authorization},
                {R.id.mobile_number_info_icon, R.string.why_is_my_mobile_number_required}};
        for (int[] icon : icons) {
            registration.findViewById(icon[0]).performClick();
            CommonInfo info = open(shadowOf(registration).getNextStartedActivity());
            assertEquals(Arrays.asList(info.getString(icon[1]), info.getString(R.string.lorem_ipsum_text)),
                    Arrays.asList(((TextView) info.findViewById(R.id.question)).getText().toString(),
                            ((TextView) info.findViewById(R.id.answer)).getText().toString()));
        }
        // The terms button must start a VIEW intent carrying the custom-tabs session extra, which
        // is how a custom-tab launch is recognised here.
        registration.findViewById(R.id.button_tnc).performClick();
        Intent tab = shadowOf(registration).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://www.terms.example/tandc.html"), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void signUpFormShowsEveryFaultTogetherAndRefusesARegisteredNumber() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Each of the four inputs gets a value the form rejects, with terms unchecked, so one
        // submit must show all four error labels at once.
        submitSignUp(registration, "R2 D2", "5123456789", "12345", false);
        int[][] errors = {{R.id.user_name_error_message, R.string.please_enter_valid_name_text},
                {R.id.mobile_number_error_message, R.string.please_enter_valid_mobile_number},
                {R.id.error_pin, R.string.please_enter_valid_pin_text}, {R.id.error_tnc, R.string.accept_terms_conditions}};
        for (int[] error : errors) {
            TextView view = registration.findViewById(error[0]);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(registration.getString(error[1]), view.getText().toString());
        }
        // The unchecked terms box also raises a plain toast, and no dialog appears because no
        // request is made.
        assertEquals(registration.getString(R.string.accept_terms_conditions), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // newUser registers the number on the server first, so this form passes the local checks
        // and is refused by the backend instead. The error labels go back to invisible, and the
        // form stays on the sign-up step.
        submitSignUp(registration, "Old User", newUser("Old User", "111111"), "246810", true);
        waitFor(() -> registration.getString(R.string.the_mobile_number_already_exists_please_use_a_different_mobile_number)
                .equals(toaster()));
        for (int[] error : errors)
            assertEquals(View.INVISIBLE, registration.findViewById(error[0]).getVisibility());
        assertTrue(onStep(registration, "TAG_SIGNUP"));
    }

    @Test
    public void otpStepRefusesAWrongAndAnExpiredCodeAndTheIdStepAnEmptyId() {
        String mobile = "7000000002";
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        submitSignUp(registration, "Ravi Kumar", mobile, "135790", true);
        waitFor(() -> onStep(registration, "TAG_OTP"));
        String otp = server.lastOtp(mobile);
        EditText otpField = registration.findViewById(R.id.lineField);
        // Picks a wrong code that cannot equal the real one: 000000, or 111111 when the real code
        // is 000000.
        otpField.setText(otp.equals("000000") ? "111111" : "000000");
        waitFor(() -> registration.getString(R.string.your_entered_otp_is_invalid_please_try_again).equals(toaster()));
        // Once every code has expired, even the correct code fails with the expired message, and
        // the flow stays on the OTP step.
        server.expireOtps();
        otpField.setText(otp);
        waitFor(() -> registration.getString(R.string.your_entered_otp_was_expired_please_try_again).equals(toaster()));
        assertTrue(onStep(registration, "TAG_OTP"));

        registration.findViewById(R.id.resend_button).performClick();
        // The resend must issue a new code, different from the expired one, before that code is
        // typed.
        waitFor(() -> !otp.equals(server.lastOtp(mobile)));
        otpField.setText(server.lastOtp(mobile));
        waitFor(() -> onStep(registration, "TAG_CONSENT"));
        ((EditText) registration.findViewById(R.id.et_onemoney_id)).setText("  ");
        registration.findViewById(R.id.button_confirm).performClick();
        assertEquals(registration.getString(R.string.please_enter_your_onemoney_id),
                ((TextInputLayout) registration.findViewById(R.id.tl_onemoney_id)).getHelperText().toString());
        assertTrue(onStep(registration, "TAG_CONSENT"));
    }

    @Test
    public void theNameIsCapitalisedWhenItsFieldLosesFocusEvenIfTheScreenCloses() {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask's default executor is replaced by a list, so queued background work runs only
        // when the test chooses, possibly after the screen has been destroyed. The finally block
        // puts the original back for later tests.
        Executor executor = ReflectionHelpers.getStaticField(AsyncTask.class, "sDefaultExecutor");
        ReflectionHelpers.setStaticField(AsyncTask.class, "sDefaultExecutor", (Executor) background::add);
        try {
            ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
            EditText name = controller.get().findViewById(R.id.user_name);
            // The first pass keeps the screen alive. The second pass destroys it before the queued
            // work and the main-looper tasks run.
            for (boolean closing : new boolean[]{false, true}) {
                name.requestFocus();
                name.setText("asha  rao ");
                // Moving focus away from the name field is what queues the capitalisation.
                controller.get().findViewById(R.id.mobile_number).requestFocus();
                if (closing) controller.pause().stop().destroy();
                background.forEach(Runnable::run);
                background.clear();
                shadowOf(Looper.getMainLooper()).idle();
                // With the screen alive, "asha  rao " becomes "Asha Rao", with the double space
                // and the trailing space removed; after destroy, the text stays exactly as typed.
                assertEquals(closing ? "asha  rao " : "Asha Rao", name.getText().toString());
            }
        } finally {
            ReflectionHelpers.setStaticField(AsyncTask.class, "sDefaultExecutor", executor);
        }
    }

    /**
     * Sets all four inputs on every call, so values from an earlier submit are always replaced.
     */
    private static void submitSignUp(RegistrationActivity registration, String name, String mobile, String pin, boolean terms) {
        ((EditText) registration.findViewById(R.id.user_name)).setText(name);
        ((EditText) registration.findViewById(R.id.mobile_number)).setText(mobile);
        ((EditText) registration.findViewById(R.id.pin)).setText(pin);
        ((CheckBox) registration.findViewById(R.id.tnc)).setChecked(terms);
        registration.findViewById(R.id.button_signup).performClick();
    }

    private static boolean onStep(RegistrationActivity registration, String tag) {
        // A fragment must be in the container, or getTag is called on null and the test errors.
        return registration.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag().equals(tag);
    }

    /** The text of the SuccessFailureToaster on screen, or null. */
    static String toaster() {
        // Only a dialog that is still showing counts, so a dismissed one yields null rather than
        // stale text, and a waiting check stays false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_success);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Looks only at touchable views under the root and returns the first TextView whose whole text
     * matches; if none matches, the test fails.
     */
    static View withText(View root, String text) {
        for (View view : root.getTouchables())
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
                return view;
        throw new AssertionError("no " + text);
    }
}
