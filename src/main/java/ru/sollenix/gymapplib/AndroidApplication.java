package ru.sollenix.gymapplib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;
import java.util.Map;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.service.SyncUtils;

/**
 * The running application: the shared context, the analytics tracker, the edition flags and the
 * language applied to the app's resources.
 */
public class AndroidApplication extends Application {

    private static AndroidApplication instance;

    /** Wait after the last local write before the data is sent, so a burst of writes syncs once. */
    private static final long SYNC_DELAY_MS = 5000;

    private Tracker tracker;

    private final Handler syncHandler = new Handler(Looper.getMainLooper());

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            String userToken = DBHelper.getInstance(AndroidApplication.this).CFG.get(SettingName.USER_TOKEN);
            // Only a signed-in user has data to send; failures wait for the next write or start.
            if (userToken == null || userToken.isEmpty()) {
                return;
            }
            SyncUtils.sync(AndroidApplication.this, new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    if (map.get("result") == SyncUtils.Result.DEVICEID_SUCCESS) {
                        DBHelper db = DBHelper.getInstance(AndroidApplication.this);
                        db.WRITE.updateAllEmptyDeviceId(db.CFG.get(SettingName.DEVICE_ID));
                    }
                }
            });
        }
    };

    public AndroidApplication() {
        instance = this;
    }

    /** The screens show their images (splash logo, catalog icons) through Universal Image Loader. */
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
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

    /**
     * Schedules a sync with the portal a few seconds after a local write; a later call moves it
     * back, so the newest state is what gets sent.
     */
    public void delayedSync() {
        syncHandler.removeCallbacks(syncTask);
        syncHandler.postDelayed(syncTask, SYNC_DELAY_MS);
    }
}
