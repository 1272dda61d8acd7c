/*
 * Robolectric test of LocalizationHelper.setLocale: with an empty saved locale, the static lang of
 * the application class is applied, and the returned context's first locale has that language.
 */
package com.prilalia.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prilalia.app.Onemoney;
import com.prilalia.app.component.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LocalizationHelperTest {

    @After
    public void backToEnglish() {
        Onemoney.lang = "en";
    }

    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void withNoSavedChoiceOnemoneyLangIsApplied() {
        Onemoney app = (Onemoney) RuntimeEnvironment.getApplication();
        SharedPrefs prefs = new SharedPrefs(app);
        prefs.saveCurrentLocale("");
        Onemoney.lang = "hi";
        assertEquals("hi", language(LocalizationHelper.setLocale(app)));
    }
}
