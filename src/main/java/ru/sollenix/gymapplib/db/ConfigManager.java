package ru.sollenix.gymapplib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Typed settings stored as text in the config table, one row per SettingName.
 */
public class ConfigManager {

    static final String TABLE = "config";

    private final SQLiteOpenHelper helper;

    ConfigManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns the stored value, or null when the setting was never written.
     */
    public String get(SettingName key) {
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"VALUE"}, "NAME = ?",
                new String[]{key.name()}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Returns the stored number, or defaultValue when the setting is absent or not a number.
     */
    public Long get(SettingName key, Long defaultValue) {
        String value = get(key);
        if (value == null) return defaultValue;
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void put(SettingName key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", key.name());
        cv.put("VALUE", value);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void put(SettingName key, long value) {
        put(key, String.valueOf(value));
    }
}
