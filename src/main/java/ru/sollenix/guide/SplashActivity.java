/*
 * Shows a full-screen icon while a background task reads the database version and applies the
 * saved locale. When the task ends, the main thread starts account synchronisation, opens
 * MainActivity and finishes the splash. The locale must be set before MainActivity is created,
 * which is why the next screen is only started from onPostExecute. When launched by the settings
 * restart with NEXT set to SETTINGS, the settings screen is opened again above the main screen.
 * Screen views go to analytics on resume when the application supplies a tracker.
 */
package ru.sollenix.guide;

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

import ru.sollenix.guide.main.MainActivity;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.service.PortalExchangeException;
import ru.sollenix.gymapplib.service.SyncUtils;
import ru.sollenix.gymapplib.utils.FullScreenDisplayImageOptions;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymguide.R;

public class SplashActivity extends Activity {
	
	/**
	 * Analytics tracker taken from the application; assigned in onCreate and checked for null in
	 * onResume.
	 */
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splashscreen);
		ImageView im = (ImageView) findViewById(R.id.splashscreen);
		ImageLoader.getInstance().displayImage("drawable://" + String.valueOf(R.drawable.icon_guide), im, new FullScreenDisplayImageOptions(
        R.drawable.icon_guide).options());
		// The task starts before the tracker is fetched; it touches the database, locale and
		// navigation, not mTracker.
		new FetchData().execute();
		AndroidApplication application = (AndroidApplication) getApplication();
    mTracker = application.getDefaultTracker();
	}
	
	/**
	 * Runs on the background thread. Failures of the database version lookup are logged only when
	 * they carry a non-empty message, and they never stop the locale step that follows.
	 */
	private void splashTask() {
		try {
			Log.i("LOG_TAG", "DB VERSION SPLASH: " + String.valueOf(DBHelper.getInstance(this).getVersion()));
		} catch (Throwable e) {
			if (e.getMessage() != null && !e.getMessage().equals(""))
				Log.e("LOG_TAG", e.getMessage(), e);
		}
		// Чтобы инициализировать локаль из настроек при каждом запуске
		// приложения.
		String lang = LocaleUtils.getCurrentLang(this);
		// A null language leaves the application locale as it was.
		if (lang != null) {
			AndroidApplication.getInstance().setLocale(lang);
		}
	}
	
	/**
	 * Chooses one of three SyncUtils paths from local data. With at least 8 closed trainings and
	 * no stored token, the user is asked to authenticate; with a non-empty token, a full sync
	 * runs; otherwise only system data is synced. For example, 10 closed trainings and a null
	 * token take the auth path, and 3 closed trainings with a null token fall to syncSystemOnly.
	 * An empty token also falls to syncSystemOnly whatever the count.
	 */
	public void sync() {
    DBHelper dbHelper = DBHelper.getInstance(this);
    ConfigManager cfg = dbHelper.CFG;
    final String user_token = cfg.get(SettingName.USER_TOKEN);
    long closed_trainings_count = dbHelper.READ.getClosedTrainingCount();
    if(closed_trainings_count >= 8L && user_token == null) {
      SyncUtils.auth(this, new MapPositiveClickListener() {
        @Override
        public void positiveClick(Map<String, Object> map) {
          // The callback reads result from the map, and exception on failure; results other than
          // the listed cases are ignored by the switch.
          SyncUtils.Result result = (SyncUtils.Result) map.get("result");
          switch (result) {
            case AUTH_SUCCESS:
              String device_id = DBHelper.getInstance(SplashActivity.this).CFG.get(SettingName.DEVICE_ID);
              // After a successful login, rows with an empty device id are stamped with the stored
              // one, when one exists.
              if (device_id != null) {
                DBHelper.getInstance(SplashActivity.this).WRITE.updateAllEmptyDeviceId(device_id);
              }
              break;
            case AUTH_FAIL:
              Exception ex = (Exception) map.get("exception");
              // Only portal errors are reported to the user; other exception types are dropped
              // without a message.
              if (ex instanceof PortalExchangeException) {
                PortalExchangeException e = (PortalExchangeException) ex;
                switch (e.getCode()) {
                  case USER_NOT_FOUND:
                    // TEMP_PASSWORD is set to 1 together with the toast, marking that the
                    // credentials must be entered again.
                    DBHelper.getInstance(SplashActivity.this).CFG.put(SettingName.TEMP_PASSWORD, "1");
                    Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG)
                        .show();
                    break;
                  case API_VERSION_ERROR:
                    Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application,
                        Toast.LENGTH_LONG).show();
                    break;
                  default:
                    break;
                }
              }
              break;
          }
        }
      });
    }
    else if(user_token != null && !user_token.isEmpty()){
      // Full sync for a stored, non-empty token; its failures are handled like the auth callback,
      // but keyed on DEVICEID_SUCCESS and SYNC_FAIL.
      SyncUtils.sync(this, new MapPositiveClickListener() {
        @Override
        public void positiveClick(Map<String, Object> map) {
          SyncUtils.Result result = (SyncUtils.Result) map.get("result");
          switch (result) {
            case DEVICEID_SUCCESS:
              String device_id = DBHelper.getInstance(SplashActivity.this).CFG.get(SettingName.DEVICE_ID);
              DBHelper.getInstance(SplashActivity.this).WRITE.updateAllEmptyDeviceId(device_id);
              break;
            case SYNC_FAIL:
              Exception ex = (Exception) map.get("exception");
              if (ex instanceof PortalExchangeException) {
                PortalExchangeException e = (PortalExchangeException) ex;
                switch (e.getCode()) {
                  case USER_NOT_FOUND:
                    DBHelper.getInstance(SplashActivity.this).CFG.put(SettingName.TEMP_PASSWORD, "1");
                    Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG)
                        .show();
                    break;
                  case API_VERSION_ERROR:
                    Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application,
                        Toast.LENGTH_LONG).show();
                    break;
                  default:
                    break;
                }
              }
              break;
          }
        }
      });
    }
    else {
      // Path for users without a token who are below the training threshold; results are handled
      // as in the full sync.
      SyncUtils.syncSystemOnly(this, new MapPositiveClickListener() {
        @Override
        public void positiveClick(Map<String, Object> map) {
          SyncUtils.Result result = (SyncUtils.Result) map.get("result");
          switch (result) {
            case DEVICEID_SUCCESS:
              String device_id = DBHelper.getInstance(SplashActivity.this).CFG.get(SettingName.DEVICE_ID);
              DBHelper.getInstance(SplashActivity.this).WRITE.updateAllEmptyDeviceId(device_id);
              break;
            case SYNC_FAIL:
              Exception ex = (Exception) map.get("exception");
              if (ex instanceof PortalExchangeException) {
                PortalExchangeException e = (PortalExchangeException) ex;
                switch (e.getCode()) {
                  case USER_NOT_FOUND:
                    DBHelper.getInstance(SplashActivity.this).CFG.put(SettingName.TEMP_PASSWORD, "1");
                    Toast.makeText(SplashActivity.this, R.string.user_name_problem_reenter_credentials, Toast.LENGTH_LONG)
                        .show();
                    break;
                  case API_VERSION_ERROR:
                    Toast.makeText(SplashActivity.this, R.string.you_have_an_old_version_of_the_application,
                        Toast.LENGTH_LONG).show();
                    break;
                  default:
                    break;
                }
              }
              break;
          }
        }
      });
    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Google Analytics
    if (mTracker != null) {
      // The screen name is Image~ followed by the class simple name, here Image~SplashActivity.
      mTracker.setScreenName("Image~" + getClass().getSimpleName());
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	}

	/**
	 * Runs the splash initialization in the background, then opens the main screen.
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
			// sync is called on the main thread after the locale step, then navigation follows at
			// once.
			sync();
			// Runs on the main thread only after splashTask has finished, so the locale is applied
			// before MainActivity is created. A restart after a language change (NEXT=SETTINGS)
			// opens the settings again on top of it.
			Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(mainIntent);
			if ("SETTINGS".equals(getIntent().getStringExtra("NEXT"))) {
				startActivity(new Intent(SplashActivity.this, SettingsActivity.class));
			}
			// Finishing removes the splash from the back stack, so back from the main screen does
			// not return to it.
			finish();
		}
	}

}
