package com.prilalia.app;

import static com.prilalia.app.activity.NewConsentDetailsActivityTest.approve;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.enterOtp;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.popup;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.request;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.views;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalia.app.activity.DashBoardActivity;
import com.prilalia.app.activity.LoginActivity;
import com.prilalia.app.activity.NewConsentDetailsActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the tests that drive the app's screens: one stand-in server per JVM on a free loopback
 * port, with the app's settings pointed at it before the app's classes are loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static StandInServer server;
    private static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            server.start();
            System.setProperty("prilalia.base.url", server.baseUrl());
            System.setProperty("prilalia.fip.url.8602", server.baseUrl());
            System.setProperty("prilalia.fip.url.8603", server.baseUrl());
        }
    }

    /** Adds a user with a mobile number no other test uses and returns the number. */
    protected static String newUser(String name, String pin) {
        String mobile = String.format("98%08d", ++users);
        server.addUser(name, mobile, pin, mobile + "@onemoney");
        return mobile;
    }

    /** Signs in on LoginActivity as a user would and returns the intent of the screen it opens. */
    protected static Intent signIn(String mobile, String pin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.lineField)).setText(pin);
        login.findViewById(R.id.button_login).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Approves the consent on its review screen, opened from the home, with every account ticked. */
    protected static void approveFromHome(Activity home, String id, String mobile) {
        approve(review(home, id), mobile);
    }

    /** Opens the review screen of the consent from the home, as its cards do. */
    private static NewConsentDetailsActivity review(Activity home, String id) {
        return open(new Intent(home, NewConsentDetailsActivity.class).putExtra("CONSENT_ID", id)
                .putExtra("INNER_REQUEST", "INNER_REQUEST"));
    }

    /**
     * Links two ICICI accounts to the user, signs in and approves a new request of FIU-2 for the
     * purpose with only the first account ticked; returns the home.
     */
    protected static DashBoardActivity homeWithOneAccountConsent(String mobile, String pin, String purpose) throws Exception {
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1002");
        String id = request(mobile, "FIU-2", purpose);
        DashBoardActivity home = open(signIn(mobile, pin));
        NewConsentDetailsActivity review = review(home, id);
        View details = review.findViewById(R.id.consent_details_layout);
        waitFor(() -> views(details, R.id.layout_bank_selection).size() == 2);
        views(details, R.id.layout_bank_selection).get(1).performClick();
        review.findViewById(R.id.accept_button).performClick();
        enterOtp(popup(review), server.lastOtp(mobile));
        waitFor(review::isFinishing);
        return home;
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts of the shown TextViews (buttons included) under the view, in tree order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(shownTexts(group.getChildAt(i)));
        }
        return texts;
    }
}
