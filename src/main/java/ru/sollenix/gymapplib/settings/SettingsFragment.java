/*
 * Builds one of four preference screens, chosen by a key passed through newInstance, and sends
 * taps on entries that open nested screens to the host activity. newInstance stores the key in the
 * arguments. onCreate reads it back, inflates the matching XML, sets this fragment as click
 * listener on the linking entries, then runs the matching SettingsLogic setup. The main screen
 * links to app settings and backup, and app settings links to the timer screen. The host activity
 * must implement Callback, because clicks reach it through a cast.
 */
package ru.sollenix.gymapplib.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ru.sollenix.gymapplib.R;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    public static final String MAIN_SCREEN = "main_screen";
    public static final String NESTED_SCREEN_APP_SETTINGS = "nested_screen_app_settings";
    public static final String NESTED_SCREEN_TIMER_SET = "nested_screen_timer_set";
    public static final String NESTED_SCREEN_BACKUP = "nested_screen_backup";

    /**
     * Built with this fragment when the fragment is constructed, before onCreate runs the setup
     * for one screen on it.
     */
    private final SettingsLogic settingsLogic = new SettingsLogic(this);


    private static final String TAG_KEY = "NESTED_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPreferenceResource();
    }

    public static SettingsFragment newInstance(String nestedKey) {
        SettingsFragment pref = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(TAG_KEY, nestedKey);
        pref.setArguments(args);
        return pref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()){
            case NESTED_SCREEN_APP_SETTINGS:
            case NESTED_SCREEN_TIMER_SET:
            case NESTED_SCREEN_BACKUP:
                ((Callback) getActivity()).onNestedPreferenceSelected(preference.getKey());
                break;
        }

        return false;
    }

    private void checkPreferenceResource(){
        // The arguments must come from newInstance. A key that matches no case leaves the screen
        // with no preferences.
        String resource = getArguments().getString(TAG_KEY);

        switch (resource){
            case MAIN_SCREEN:
                addPreferencesFromResource(R.xml.preferences);

                findPreference(NESTED_SCREEN_APP_SETTINGS).setOnPreferenceClickListener(this);
                findPreference(NESTED_SCREEN_BACKUP).setOnPreferenceClickListener(this);

                settingsLogic.mainScreenSetup();
                break;
            case NESTED_SCREEN_APP_SETTINGS:
                addPreferencesFromResource(R.xml.nested_screen_app_settings);

                findPreference(NESTED_SCREEN_TIMER_SET).setOnPreferenceClickListener(this);

                settingsLogic.appSettingsScreenSetup();
                break;
            case NESTED_SCREEN_TIMER_SET:
                addPreferencesFromResource(R.xml.nested_screen_timer_set);

                settingsLogic.timerSetScreenSetup();
                break;
            case NESTED_SCREEN_BACKUP:
                addPreferencesFromResource(R.xml.nested_screen_backup);

                settingsLogic.backupScreenSetup();

                break;
        }
    }


    public interface Callback
    {
        void onNestedPreferenceSelected(String key);
    }
}
