/*
 * Runs every settings screen inside one activity. On a first start it adds the main
 * SettingsFragment to the content frame, and each nested screen picked there replaces it in a
 * back-stack transaction named by that screen's key, so Back, or the toolbar's up arrow, returns
 * to the previous screen. After a recreation, the fragment manager puts back the shown screen and
 * its stack.
 */
package ru.sollenix.gymapplib.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ru.sollenix.gymapplib.R;

/**
 * The diary settings: SettingsFragment's main screen, and each nested screen on top of it (Back
 * returns). SettingsFragment is a framework PreferenceFragment, so the framework fragment manager
 * holds it.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.drawer_settings);

        // Only on a fresh start: after a recreation the framework fragment manager has already
        // restored the shown fragment, and adding here would put a second main screen over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, SettingsFragment.newInstance(SettingsFragment.MAIN_SCREEN))
                    .commit();
        }
    }

    @Override
    public void onNestedPreferenceSelected(String key) {
        // The key picks the screen to build and is also the fragment's tag and the name of its
        // back-stack entry.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, SettingsFragment.newInstance(key), key)
                .addToBackStack(key)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back, so it leaves a nested screen the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
