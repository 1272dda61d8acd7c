package com.prilalia.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.component.SharedPrefs;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Applies the app language. supportedLanguages maps each language code to the string resource of
 * its display name, in the order the chooser lists them.
 */
public class LocalizationHelper {

    public static Map<String, Integer> supportedLanguages = new LinkedHashMap<>();

    static {
        supportedLanguages.put(Constants.SupportedLanguages.ENGLISH, R.string.english);
        supportedLanguages.put(Constants.SupportedLanguages.HINDI, R.string.hindi);
    }

    /**
     * Applies the saved "CURRENT_LOCALE", or Onemoney.lang when none is saved. Also runs from
     * Onemoney.attachBaseContext, before Onemoney.onCreate, so it uses only the given context.
     * The resources are updated in place too, for callers that ignore the returned context.
     */
    public static Context setLocale(Context context) {
        String lang = new SharedPrefs(context).getSavedLocale();
        if (lang.equals(""))
            lang = Onemoney.lang;
        return applyLocale(context, lang);
    }

    /**
     * Saves lang as the chosen language and applies it.
     */
    public static Context setLocale(Context context, String lang) {
        new SharedPrefs(context).saveCurrentLocale(lang);
        Onemoney.lang = lang;
        return applyLocale(context, lang);
    }

    private static Context applyLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
