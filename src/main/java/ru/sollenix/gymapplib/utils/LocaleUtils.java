package ru.sollenix.gymapplib.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The language the user chose in the settings.
 */
public class LocaleUtils {

    /** Key of the settings screen's language list in the default preferences. */
    static final String LANG_KEY = "lang";

    /**
     * The chosen language code such as "ru" or "en"; the device language while none is chosen.
     */
    public static String getCurrentLang(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LANG_KEY, Locale.getDefault().getLanguage());
    }
}
