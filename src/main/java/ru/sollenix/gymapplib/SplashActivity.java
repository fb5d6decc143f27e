/*
 * Shows the logo, then runs FetchData on a background thread to open the database and apply the
 * user's locale. On the main thread, onPostExecute calls sync() and then replaces this screen with
 * ProgramActivity. sync() chooses one of three server paths: authenticate, full sync, or
 * system-only sync. The choice depends on the stored user token and on how many trainings are
 * closed. Each path's listener gets a map with "result" and, on failure, "exception". After a
 * successful exchange the listener stamps the device id on stored trainings; on a failure it flags
 * the credentials or shows a toast. onResume reports the screen view to analytics.
 */
package ru.sollenix.gymapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.service.PortalExchangeException;
import ru.sollenix.gymapplib.service.SyncUtils;
import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.gymapplib.utils.FullScreenDisplayImageOptions;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;

public class SplashActivity extends Activity {

    /**
     * Assigned at the end of onCreate; onResume checks it for null before sending hits.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splashscreen);

        // Display sign only
        final ImageView im = (ImageView) findViewById(R.id.splashscreen);
        ImageLoader.getInstance().displayImage("drawable://" + String.valueOf(R.drawable.gymapp_logo_333), im,
                new FullScreenDisplayImageOptions(R.drawable.gymapp_logo_333).options());

        //Start Background Task
        new FetchData().execute();

        // Google Analytics
        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }


    /**
     * Runs on the AsyncTask worker thread from doInBackground, so opening the database does not
     * block the UI thread.
     */
    private void splashTask() {

        // Touches the database so it gets opened before the main screen
        try {
            // Calling getVersion makes DBHelper open the database, so the first query on the next
            // screen finds it already open.
            Log.i("LOG_TAG", "DB VERSION SPLASH: " + String.valueOf(DBHelper.getInstance(AndroidApplication.getAppContext()).getVersion()));
        } catch (Throwable e) {
            // Failures are swallowed so the splash always continues; they are logged only when
            // they carry a non-empty message.
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                Log.e("LOG_TAG", e.getMessage(), e);
            }
        }

        //for user locale
        final String lang = LocaleUtils.getCurrentLang(this);
        // With no stored language the application locale is left unchanged.
        if (lang != null) {
            AndroidApplication.getInstance().setLocale(lang);
        }
    }

    /**
     * Runs on the main thread from onPostExecute. The result of each path reaches its
     * MapPositiveClickListener through the "result" and "exception" map entries.
     */
    public void sync() {
        ConfigManager cfg = DBHelper.getInstance(SplashActivity.this).CFG;
        String user_token = cfg.get(SettingName.USER_TOKEN);

        // Auth is chosen only when the token is null and at least 8 trainings are closed. For
        // example, 7 closed trainings and no token lead to syncSystemOnly. A token of "" with 10
        // closed trainings also ends in syncSystemOnly, because it is neither null nor non-empty.
        if (DBHelper.getInstance(SplashActivity.this).READ.getClosedTrainingCount() >= 8 && user_token == null) {
            SyncUtils.auth(this, new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    SyncUtils.Result result = (SyncUtils.Result) map.get("result");
                    switch (result) {

                        case AUTH_SUCCESS:
                            // После успешной авторизации, проставляем device_id у всех тренировок
                            final String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.DEVICE_ID);
                            // Only trainings whose device_id is still empty are updated, and only
                            // when a device id has been stored.
                            if (device_id != null) {
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateAllEmptyDeviceId(device_id);
                            }

                            break;
                        case AUTH_FAIL:
                            final Exception ex = (Exception) map.get("exception");
                            // Exceptions other than PortalExchangeException, and portal codes
                            // other than the two handled, end without any message to the user.
                            if (ex instanceof PortalExchangeException) {
                                PortalExchangeException e = (PortalExchangeException) ex;
                                switch (e.getCode()) {
                                    case USER_NOT_FOUND:
                                        // Sets TEMP_PASSWORD to "1" in the config store and tells
                                        // the user to enter the credentials again.
                                        DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.TEMP_PASSWORD, "1");
                                        Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG).show();
                                        break;

                                    case API_VERSION_ERROR:
                                        Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application, Toast.LENGTH_LONG).show();
                                        break;

                                }
                            } else {
                                break;
                            }

                    }
                }
            });
        } else if (user_token != null && !user_token.isEmpty()) {
            // A stored non-empty token means the user is already authorised, so a full sync runs
            // instead of auth.
            SyncUtils.sync(this, new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    SyncUtils.Result result = (SyncUtils.Result) map.get("result");
                    switch (result) {
                        case DEVICEID_SUCCESS:
                            // После успешной авторизации, проставляем device_id у всех тренировок
                            final String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.DEVICE_ID);
                            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateAllEmptyDeviceId(device_id);

                            break;
                        case SYNC_FAIL:
                            final Exception ex = (Exception) map.get("exception");
                            if (ex instanceof PortalExchangeException) {
                                PortalExchangeException e = (PortalExchangeException) ex;
                                switch (e.getCode()) {
                                    case USER_NOT_FOUND:
                                        DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.TEMP_PASSWORD, "1");
                                        Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG).show();
                                        break;

                                    case API_VERSION_ERROR:
                                        Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application, Toast.LENGTH_LONG).show();
                                        break;

                                }
                            } else {
                                break;
                            }
                    }
                }
            });
        } else {

            // Reached with a null or empty token and fewer than 8 closed trainings, or with an
            // empty token at any count.
            SyncUtils.syncSystemOnly(this, new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    SyncUtils.Result result = (SyncUtils.Result) map.get("result");
                    switch (result) {
                        case DEVICEID_SUCCESS:
                            // После успешной авторизации, проставляем device_id у всех тренировок
                            final String device_id = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.DEVICE_ID);
                            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateAllEmptyDeviceId(device_id);

                            break;
                        case SYNC_FAIL:
                            final Exception ex = (Exception) map.get("exception");
                            if (ex instanceof PortalExchangeException) {
                                PortalExchangeException e = (PortalExchangeException) ex;
                                switch (e.getCode()) {
                                    case USER_NOT_FOUND:
                                        DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.TEMP_PASSWORD, "1");
                                        Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG).show();
                                        break;

                                    case API_VERSION_ERROR:
                                        Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application, Toast.LENGTH_LONG).show();
                                        break;

                                }
                            } else {
                                break;
                            }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mTracker != null) {
            // The screen name sent to analytics is "Image~" followed by the class's simple name.
            mTracker.setScreenName("Image~" + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * A parameterless AsyncTask: doInBackground does the blocking setup, and onPostExecute then
     * does the UI-thread work in that order.
     */
    private class FetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            splashTask();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // sync() is called before navigating. Its listeners then use SplashActivity.this as
            // the toast context.
            sync();

            //Start Next Activity
            Intent mainIntent = new Intent(SplashActivity.this, ProgramActivity.class);
            SplashActivity.this.startActivity(mainIntent);

            // Finishing removes the splash from the back stack, so Back from ProgramActivity does
            // not return here.
            SplashActivity.this.finish();
        }

    }
}
