/*
 * Opens the diary's single SQLite file through SQLiteOpenHelper, creating every table from SCHEMA
 * and then running the seed asset the first time the file is opened. One shared helper per
 * application context is kept in a static field, so getInstance(Context) has to run before the
 * no-argument getInstance, which returns null until then. The constructor passes this helper to
 * the three managers, and they open the database lazily through it on each call, so nothing
 * touches the file until the first query. Table relations are plain id columns without foreign
 * keys, so WriteManager deletes child rows itself.
 */
package ru.sollenix.gymapplib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The diary's SQLite database: READ queries it, WRITE changes it and CFG keeps the settings.
 * onCreate builds the schema and loads the reference data from assets/seed.sql.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares DB_VERSION with the version stored in the file, and on a new file
     * it runs onCreate and then stores this number.
     */
    static final String DB_NAME = "gym_diary.db";
    static final int DB_VERSION = 1;
    static final String SEED_ASSET = "seed.sql";

    /**
     * Run in array order by onCreate. Tables without AUTOINCREMENT (catalogs, measures,
     * sport_foods) let SQLite reuse the id of a deleted highest row, while the AUTOINCREMENT
     * tables never hand out an id twice.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE " + ConfigManager.TABLE + " (NAME TEXT PRIMARY KEY, VALUE TEXT)",
            "CREATE TABLE catalogs (ID INTEGER PRIMARY KEY, MASTER_ID INTEGER, NAME TEXT, POSITION INTEGER)",
            "CREATE TABLE exercises (ID INTEGER PRIMARY KEY AUTOINCREMENT, MASTER_ID INTEGER, CATALOG_ID INTEGER,"
                    + " NAME TEXT, USER_NAME TEXT, TECHNIQUE_1 TEXT, TECHNIQUE_2 TEXT, TECHNIQUE_3 TEXT, TECHNIQUE_4 TEXT,"
                    + " TECHNIQUE_BYTES_1 BLOB, IS_STRIKED INTEGER NOT NULL DEFAULT 0, TYPE TEXT)",
            "CREATE TABLE measures (ID INTEGER PRIMARY KEY, NAME TEXT, TYPE TEXT)",
            "CREATE TABLE exercise_measures (EXERCISE_ID INTEGER, MEASURE_ID INTEGER, POSITION INTEGER)",
            "CREATE TABLE programs (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, PRESET_NAME TEXT,"
                    + " IS_PRESET INTEGER NOT NULL DEFAULT 0, IS_DELETED INTEGER NOT NULL DEFAULT 0, DEVICE_ID TEXT,"
                    + " UPDATE_TIME INTEGER NOT NULL DEFAULT 0, PHOTO BLOB, TAGS TEXT)",
            "CREATE TABLE program_days (ID INTEGER PRIMARY KEY AUTOINCREMENT, PROGRAM_ID INTEGER, NAME TEXT,"
                    + " DESCRIPTION TEXT, SORT_ID INTEGER)",
            "CREATE TABLE program_to_exercise (ID INTEGER PRIMARY KEY AUTOINCREMENT, DAY_ID INTEGER,"
                    + " EXERCISE_ID INTEGER, COMMENT TEXT, POSITION INTEGER)",
            "CREATE TABLE trainings (ID INTEGER PRIMARY KEY AUTOINCREMENT, DAY_ID INTEGER NOT NULL DEFAULT 0,"
                    + " CATALOG_PROGRAM INTEGER NOT NULL DEFAULT 0, CREATE_TIME INTEGER, DAY_NAME TEXT,"
                    + " CLOSED INTEGER NOT NULL DEFAULT 0, DEVICE_ID TEXT)",
            "CREATE TABLE training_to_exercise (ID INTEGER PRIMARY KEY AUTOINCREMENT, EXERCISE_ID INTEGER,"
                    + " TRAINING_ID INTEGER, POSITION INTEGER, FINISHED INTEGER NOT NULL DEFAULT 0, COMMENT TEXT)",
            "CREATE TABLE training_sets (ID INTEGER PRIMARY KEY AUTOINCREMENT, TRAINING_TO_EXERCISE_ID INTEGER,"
                    + " TIME INTEGER, VALUE1 REAL, VALUE2 REAL)",
            "CREATE TABLE body_params (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, UNIT TEXT,"
                    + " IS_CUSTOM INTEGER NOT NULL DEFAULT 0, POSITION INTEGER)",
            "CREATE TABLE body_param_values (ID INTEGER PRIMARY KEY AUTOINCREMENT, BODY_PARAM_ID INTEGER,"
                    + " CREATE_DATE INTEGER, VALUE REAL, UPDATE_TIME INTEGER NOT NULL DEFAULT 0,"
                    + " SYNC_TIME INTEGER NOT NULL DEFAULT 0, DEVICE_ID TEXT)",
            "CREATE TABLE sport_foods (ID INTEGER PRIMARY KEY, MASTER_ID INTEGER, NAME TEXT,"
                    + " FIRST_MEASURE_ID INTEGER, FIRST_WHEEL_STEP REAL, FIRST_MAX_WHEEL_VALUE REAL, FIRST_PRESET_NAME TEXT,"
                    + " SECOND_MEASURE_ID INTEGER, SECOND_WHEEL_STEP REAL, SECOND_MAX_WHEEL_VALUE REAL, SECOND_PRESET_NAME TEXT)",
            "CREATE TABLE sport_food_values (ID INTEGER PRIMARY KEY AUTOINCREMENT, SPORT_FOOD_ID INTEGER,"
                    + " CREATE_DATE INTEGER, VALUES_JSON TEXT, UPDATE_TIME INTEGER NOT NULL DEFAULT 0)"
    };

    /**
     * Replaced whenever getInstance(Context) is called with a different application context.
     */
    private static DBHelper instance;

    /**
     * The application context. It is used both to open the seed asset and, by identity, to decide
     * in getInstance whether the cached helper still fits.
     */
    private final Context context;

    public final ReadManager READ;
    public final WriteManager WRITE;
    public final ConfigManager CFG;

    /**
     * Passing this to the managers before the file is open is fine, because SQLiteOpenHelper opens
     * the database only on the first getReadableDatabase or getWritableDatabase.
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        READ = new ReadManager(this);
        WRITE = new WriteManager(this);
        CFG = new ConfigManager(this);
    }

    /**
     * The one helper of the application; a new application (as in each test) gets a new one.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Reducing any Activity or Service context to the application context keeps the static
        // field from holding a short-lived component.
        Context appContext = context.getApplicationContext();
        // This is a reference comparison, so the same application keeps one helper across calls,
        // and a different application object gets a new one.
        if (instance == null || instance.context != appContext) {
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    /**
     * The instance made by an earlier getInstance(Context).
     */
    public static synchronized DBHelper getInstance() {
        // Returns null if no getInstance(Context) has run yet.
        return instance;
    }

    /**
     * Opens (creating or upgrading) the database and returns its schema version.
     */
    public int getVersion() {
        // On a file that does not exist yet, this first runs onCreate, so it returns DB_VERSION
        // afterwards.
        return getReadableDatabase().getVersion();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction. If any statement or the seed fails,
        // the whole creation is rolled back, the version stays unset and the next open tries
        // again.
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        // The seed must come after the schema because its statements run against the tables just
        // created.
        loadSeed(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs seed.sql: one statement per line ending with ';', "--" lines are comments.
     */
    private void loadSeed(SQLiteDatabase db) {
        try {
            // The asset is decoded explicitly as UTF-8 so that non-ASCII names load the same way
            // whatever the platform default is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SEED_ASSET), "UTF-8"));
            try {
                StringBuilder statement = new StringBuilder();
                String line;
                // Lines are trimmed and joined with one space until a line ends with ';'. For
                // example, "INSERT INTO t" followed by "VALUES (1);" runs as "INSERT INTO t VALUES
                // (1); ". Text left after the last ';' is never executed.
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    // Only whole lines starting with "--" are skipped. A "--" later in a line
                    // stays part of the statement.
                    if (trimmed.isEmpty() || trimmed.startsWith("--")) continue;
                    statement.append(trimmed).append(' ');
                    if (trimmed.endsWith(";")) {
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            } finally {
                // The reader is closed even when execSQL throws. Such an SQL exception is not
                // caught below and propagates out of onCreate.
                reader.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, which aborts creation
            // of the database.
            throw new IllegalStateException("Cannot read " + SEED_ASSET, e);
        }
    }
}
