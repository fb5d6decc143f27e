/*
 * Gives the settings screens what their XML cannot: a report link, a summary for the rest timer,
 * and a database backup and restore. Each setup method finds its preferences in SettingsFragment
 * by key, so it works only after that screen's XML is loaded into the fragment. Backup and restore
 * close the shared DBHelper before copying the database file, run the copy in the click itself,
 * and report the boolean outcome in a toast.
 */
package ru.sollenix.gymapplib.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.report.LangErrorActivity;
import ru.sollenix.gymapplib.utils.Log;

/**
 * What the settings screens do beyond their XML. Built in a field initializer of SettingsFragment,
 * so the constructor only keeps the fragment; each setup runs once its screen's preferences are
 * loaded.
 */
public class SettingsLogic {

    /**
     * Preference keys, which must match those in the settings XML; an unknown key makes
     * findPreference return null and the setup that uses it fails.
     */
    static final String KEY_ERROR_REPORT = "error_report";
    static final String KEY_REST_TIME = "rest_time";
    static final String KEY_BACKUP = "backup";
    static final String KEY_RESTORE = "restore";
    /**
     * getBackupFile puts this name in the external files directory when one exists, otherwise in
     * the internal files directory.
     */
    static final String BACKUP_FILE_NAME = "gym_diary_backup.db";

    private final SettingsFragment fragment;

    public SettingsLogic(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * "Report an error" opens the report screen as a general report (from_settings).
     */
    public void mainScreenSetup() {
        fragment.findPreference(KEY_ERROR_REPORT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(fragment.getActivity(), LangErrorActivity.class);
                intent.putExtra("from_settings", true);
                fragment.startActivity(intent);
                return true;
            }
        });
    }

    /**
     * The timer entry shows the chosen rest time.
     */
    public void appSettingsScreenSetup() {
        // The value is read from the default preferences, where the rest time list stores it, with
        // the resource default when nothing is stored yet.
        String restTime = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                .getString(KEY_REST_TIME, fragment.getString(R.string.rest_time_default));
        // The stored string goes into rest_time_seconds as its format argument.
        fragment.findPreference(SettingsFragment.NESTED_SCREEN_TIMER_SET)
                .setSummary(fragment.getString(R.string.rest_time_seconds, restTime));
    }

    /**
     * The rest time list shows its chosen entry, also right after a change.
     */
    public void timerSetScreenSetup() {
        final ListPreference restTime = (ListPreference) fragment.findPreference(KEY_REST_TIME);
        // getEntry gives the label of the stored value, or null when no entry matches it, which
        // leaves the summary blank.
        restTime.setSummary(restTime.getEntry());
        restTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener runs before the new value is saved, so getEntry would still give
                // the old label; the label is found by the new value's index instead, and true
                // lets the change be saved.
                restTime.setSummary(restTime.getEntries()[restTime.findIndexOfValue((String) newValue)]);
                return true;
            }
        });
    }

    /**
     * "Backup" copies the diary database to the backup file; "Restore" copies it back over the
     * database after a confirmation.
     */
    public void backupScreenSetup() {
        final Activity activity = fragment.getActivity();
        final Preference backup = fragment.findPreference(KEY_BACKUP);
        // The summary shows the full path of the backup file.
        backup.setSummary(getBackupFile(activity).getPath());
        backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The copy runs on the main thread inside the click, and its result picks the
                // toast.
                toast(activity, backup(activity) ? R.string.backup_done : R.string.backup_failed);
                return true;
            }
        });
        fragment.findPreference(KEY_RESTORE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // With no backup file there is nothing to copy, so the dialog is skipped.
                if (!getBackupFile(activity).exists()) {
                    toast(activity, R.string.no_backup_found);
                    return true;
                }
                // Only the positive button restores; the negative one has no listener and just
                // closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.restore)
                        .setMessage(R.string.restore_replaces_the_diary)
                        .setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toast(activity, restore(activity) ? R.string.restore_done : R.string.restore_failed);
                            }
                        })
                        .setNegativeButton(R.string.cancel_1, null)
                        .show();
                return true;
            }
        });
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable; backup and restore
     * reach the same file only while that state stays the same.
     */
    static File getBackupFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), BACKUP_FILE_NAME);
    }

    /**
     * Closing the helper first writes everything to the database file; the next query reopens it.
     */
    static boolean backup(Context context) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        dbHelper.close();
        // getDatabasePath with the helper's own name gives the file the helper opens.
        return copy(context.getDatabasePath(dbHelper.getDatabaseName()), getBackupFile(context));
    }

    /**
     * The journal files of the replaced database are removed, so none of them is applied to the
     * restored copy.
     */
    static boolean restore(Context context) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        // Closed first, so the helper holds no open handle on the file about to be replaced; later
        // access opens the restored copy.
        dbHelper.close();
        File database = context.getDatabasePath(dbHelper.getDatabaseName());
        // delete returns false for a file that does not exist, which is ignored.
        for (String suffix : new String[]{"-journal", "-wal", "-shm"}) {
            new File(database.getPath() + suffix).delete();
        }
        // The database file is overwritten in place; false means the copy hit an IOException.
        return copy(getBackupFile(context), database);
    }

    /**
     * Copies in 8 KB blocks; any IOException, such as a missing source or an unwritable target, is
     * logged and becomes false, and an existing target is truncated first.
     */
    private static boolean copy(File from, File to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // The nested finally blocks close the output, then the input, even when a read
                    // or write throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("LOG_TAG", "copy " + from + " to " + to, e);
            return false;
        }
    }

    private static void toast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
