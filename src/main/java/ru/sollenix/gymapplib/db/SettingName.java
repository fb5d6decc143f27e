package ru.sollenix.gymapplib.db;

/**
 * Keys of the settings kept in the database config table (see ConfigManager).
 */
public enum SettingName {
    USER_TOKEN,
    DEVICE_ID,
    TEMP_PASSWORD,
    START_COUNT
}
