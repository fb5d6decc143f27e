/*
 * Robolectric tests of nested preference screens in SettingsActivity. One test opens app settings
 * and reads the timer summary. The other writes a backup, deletes a body value, restores, and
 * finds the value again. A nested screen is opened with onNestedPreferenceSelected and found
 * afterwards under the same key used as its fragment tag, once pending framework transactions are
 * run. Preference clicks go straight to the preference's click listener.
 */
package ru.sollenix.gymapplib.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.sollenix.gymapplib.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    private static void click(SettingsFragment screen, String key) {
        // Calls the preference's click listener directly, so the preference must have one set.
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void timerScreenIsReachedFromAppSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.onNestedPreferenceSelected(SettingsFragment.NESTED_SCREEN_APP_SETTINGS);
        activity.getFragmentManager().executePendingTransactions();
        SettingsFragment appSettings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag(SettingsFragment.NESTED_SCREEN_APP_SETTINGS);
        // The timer preference summary shows "90 s".
        assertEquals("90 s", appSettings.findPreference(SettingsFragment.NESTED_SCREEN_TIMER_SET).getSummary().toString());
    }

    @Test
    public void backupIsWrittenAndRestored() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Running transactions first attaches the root settings fragment before the nested screen
        // is requested.
        activity.getFragmentManager().executePendingTransactions();
        activity.onNestedPreferenceSelected(SettingsFragment.NESTED_SCREEN_BACKUP);
        activity.getFragmentManager().executePendingTransactions();
        SettingsFragment screen = (SettingsFragment) activity.getFragmentManager().findFragmentByTag(SettingsFragment.NESTED_SCREEN_BACKUP);

        DBHelper db = DBHelper.getInstance(activity);
        // A null id makes replaceBodyParamValue insert a new row, and it returns that row's id.
        long valueId = db.WRITE.replaceBodyParamValue(null, 1L, 1000L, 80.0, 0L, 0L, null);
        click(screen, SettingsLogic.KEY_BACKUP);
        // A non-empty backup file shows the backup was written.
        assertTrue(SettingsLogic.getBackupFile(activity).length() > 0);

        db.WRITE.removeBodyParamValue(valueId);
        // Removal leaves no body values, so a value found later can only come from the restore.
        assertTrue(db.READ.getBodyParamValuesByPeriod(0L, Long.MAX_VALUE, false).isEmpty());
        click(screen, SettingsLogic.KEY_RESTORE);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(80.0, db.READ.getBodyParamValuesByPeriod(0L, Long.MAX_VALUE, false).get(0).getValue(), 0);
    }
}
