/*
 * Builds the settings screen from a preference XML resource and wires click and change listeners
 * onto its entries in onCreate. Link-style entries open the error report screen, an about dialog,
 * a privacy page, store pages or a social profile. The language list saves its value, applies the
 * locale and restarts the process through restartAppLang, which schedules SplashActivity to reopen
 * these settings. The measurement list is copied into a private preferences file under its own
 * key. The upgrade entry is removed when the DataParser singleton reports a pro build.
 */
package ru.sollenix.guide;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideLiteMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.report.LangErrorActivity;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymguide.R;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Key under which the chosen measurement system is mirrored in the package-named preferences
	 * file, separate from the list's own key measure_system.
	 */
	private static final String MEASUREMENT_PREF_KEY = "measurementPrefKey";
	/**
	 * Private preferences file named after the package; assigned in onCreate before any listener
	 * that writes to it can fire.
	 */
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SPLASH_PROBLEM", "SettingsActivity.onCreate");

		addPreferencesFromResource(R.xml.preferences_guide);
		preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		// The keys looked up in onCreate must exist in preferences_guide, because each result is
		// used without a null check.
		Preference errorReport = findPreference("error_report");
		errorReport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
        Intent myIntent = new Intent(SettingsActivity.this, LangErrorActivity.class);
        myIntent.putExtra("from_settings", true);
        startActivity(myIntent);
				// Returning false reports the click as not consumed, after the error report screen
				// has been started with from_settings set.
				return false;
			}
		});
		Preference about = findPreference("about");
    String version = null;
    // Any failure reading the package info leaves version null, which selects the summary string
    // without a version argument below.
    try{
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (Throwable e){
      Log.e("LOG_TAG", e.getMessage(), e);
    }
    assert about != null;
    if(version != null) {
      about.setSummary(getString(R.string.about_summary, version));
    }
    else{
      about.setSummary(getString(R.string.about_summary));
    }
    Preference privacyPolicy = findPreference("privacy_policy");
    privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference arg0) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app.example/privacy-policy"));
        startActivity(intent);
        return false;
      }
    });
		// Copied into a final local so the anonymous listener can capture it; it stays null when
		// the version lookup failed.
		final String finalVersion = version;
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				DialogProvider.createAboutDialog(SettingsActivity.this, finalVersion).show();
				return false;
			}
		});

		Preference review = findPreference("rate_app");
    assert review != null;
		review.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Rating opens the store page of whichever build is running, pro or lite.
				if (AndroidApplication.getInstance().isProVersion()) {
					new GuideProMarketPage().open(SettingsActivity.this);
				} else {
					new GuideLiteMarketPage().open(SettingsActivity.this);
				}
				return false;
			}
		});

		ListPreference lang = (ListPreference) findPreference("lang");
		lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.d("PREF", "newValue: " + newValue);
				((ListPreference) preference).setValue(newValue.toString());
				// setValue writes the file asynchronously and the process exits below, so the value
				// is committed to disk here.
				preference.getEditor().putString(preference.getKey(), newValue.toString()).commit();
				// The language is read back only after the commit above, and is applied to the
				// application before the restart.
				String currentLang = LocaleUtils.getCurrentLang(SettingsActivity.this);
				Log.d("PREF", "currentLang: " + currentLang);
				AndroidApplication.getInstance().setLocale(currentLang);
				// restartAppLang ends with System.exit, so control does not come back to the
				// return below.
				restartAppLang();
				return true;
			}
		});
		
		ListPreference measurementPref = (ListPreference) findPreference("measure_system");
		measurementPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.d("GG.pref", newValue.toString());
				// Mirrors the new value under MEASUREMENT_PREF_KEY with an asynchronous apply;
				// returning true lets the list store it under its own key as well.
				preferences.edit().putString(MEASUREMENT_PREF_KEY, newValue.toString()).apply();
				return true;
			}
		});

    Preference instagram = findPreference("instagram");
		assert instagram != null;
		instagram.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// If no activity handles the app-scheme link, startActivity throws and the catch
				// opens the web profile in its place.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("instagram://user?username=example_account"));
					startActivity(intent);
				} catch (Throwable e) {
					Log.e("LOG_TAG", e.getMessage());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://instagram.com/example_account"));
					startActivity(intent);
				}
				return false;
			}
		});


    Preference goPro = findPreference("go_pro");
		assert goPro != null;
		goPro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
        // The upgrade target depends on which application is running, not on whether it is already
        // pro.
        if (AndroidApplication.getInstance().isGymGuide()) {
          new GuideProMarketPage().open(SettingsActivity.this);
        }
        else {
          new AppProMarketPage().open(SettingsActivity.this);
        }
        return false;
			}
		});
		// DataParser is a shared singleton; a context is set only when none is held yet, before
		// isPro is queried.
		if (!DataParser.getInstance().hasContext()) {
			DataParser.getInstance().setContext(this);
		}
		if(DataParser.getInstance().isPro()){
			PreferenceCategory prefRate = (PreferenceCategory)findPreference("prefRate");
			// Pro builds lose the upgrade entry from the rate category, so its click listener set
			// above never fires.
			prefRate.removePreference(goPro);
		}
	}
	
	/**
	 * Passes NEXT=SETTINGS so SplashActivity reopens this screen after it has applied the saved
	 * locale. FLAG_UPDATE_CURRENT with request code 0 replaces the extras of a matching pending
	 * intent instead of creating a second one.
	 */
	public void restartAppLang() {
		// Schedule the splash screen to start again, then kill the process so the new locale applies
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent myIntent = new Intent(getApplicationContext(), SplashActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.putExtra("NEXT", "SETTINGS");
		// RTC alarm one second ahead, for example a click at T ms fires at T+1000 ms, after the
		// exit below has ended the process.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, PendingIntent.getActivity(
				getApplicationContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		System.exit(1);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The toolbar home button behaves like back; other items fall through to the default
		// handling.
		if (android.R.id.home == item.getItemId()) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds an upgrade dialog from dialog_about_pro, with an icon loaded through the image loader
	 * and HTML benefit text rendered in a WebView with no base URL. Go opens the same store page
	 * choice as the upgrade entry, and Cancel only dismisses.
	 */
	private void showProDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		View view = getLayoutInflater().inflate(R.layout.dialog_about_pro, null);

		ImageView icon_title = (ImageView) view.findViewById(R.id.icon_title);
 	    ImageLoader.getInstance().displayImage("drawable://2130838417", icon_title);
 	    
 	    WebView description = (WebView) view.findViewById(R.id.description);  
 	    String mime = "text/html";  
 	    String encoding = "utf-8";  
 	   description.getSettings().setJavaScriptEnabled(true);  
 	   description.loadDataWithBaseURL(null, getResources().getString(R.string.pro_version_benefits), mime, encoding, null);  

		builder.setTitle(R.string.pro_version).setView(view)
				.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
            if (AndroidApplication.getInstance().isGymGuide()) {
              new GuideProMarketPage().open(SettingsActivity.this);
            }
            else {
              new AppProMarketPage().open(SettingsActivity.this);
            }
					}
				}).setNegativeButton(R.string.cancel_1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create();
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
