package ru.sollenix.gymapplib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * The running application: the shared context, the analytics tracker, the edition flags and the
 * language applied to the app's resources.
 */
public class AndroidApplication extends Application {

    private static AndroidApplication instance;

    private Tracker tracker;

    public AndroidApplication() {
        instance = this;
    }

    public static AndroidApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    /** The paid edition: only a "pro" flavour is, never the lite one. */
    public boolean isProVersion() {
        return BuildConfig.FLAVOR.endsWith("pro");
    }

    /** The guide app, as opposed to the training diary app. */
    public boolean isGymGuide() {
        return BuildConfig.FLAVOR.startsWith("guide");
    }

    public void sendStatistic(String category, String action) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /** Applies a language code such as "ru" or "en" to the app's resources; null keeps the locale. */
    public void setLocale(String lang) {
        if (lang == null || lang.isEmpty()) {
            return;
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getBaseContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
