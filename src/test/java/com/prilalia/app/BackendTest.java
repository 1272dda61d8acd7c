package com.prilalia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
