/*
 * Turns rows of the diary tables into entity objects. Each public method runs its query on the
 * helper's readable database and closes its cursor in a finally block. The row readers find
 * columns by name, so they work both for whole-table queries and for joins that keep the table's
 * column names. Nested data is loaded level by level: a training range brings its exercise
 * entries, and each entry brings its sets, with one extra query per row at each level. JSON
 * columns (program tags, sport food values) are decoded with the shared Gson instance, which
 * WriteManager also uses to encode them.
 */
package ru.sollenix.gymapplib.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.food.ValueData;

/**
 * Queries of the diary database (DBHelper.READ). Lookups by id return null when there is no row.
 */
public class ReadManager {

    /**
     * Package-visible so that WriteManager encodes tags and food values with the same Gson
     * instance that decodes them here.
     */
    static final Gson GSON = new Gson();

    /**
     * The owning DBHelper. SQLiteOpenHelper keeps the opened database, so asking it again on every
     * query does not reopen the file.
     */
    private final SQLiteOpenHelper helper;

    ReadManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase db() {
        return helper.getReadableDatabase();
    }

    /**
     * Converts each value with String.valueOf, so args(5L, 10L) gives {"5", "10"}. A null id
     * becomes the text "null", which matches no integer id, so lookups by a null id return null or
     * an empty list.
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * Returns null for SQL NULL instead of 0, which lets callers tell a missing id or time apart
     * from zero. An unknown column name throws IllegalArgumentException.
     */
    private static Long getLong(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getLong(i);
    }

    /**
     * SQL NULL comes back as a Java null.
     */
    private static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * An SQL NULL reads as 0.0 here; getDoubleOrNull is the variant that keeps it null.
     */
    private static double getDouble(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    private static Double getDoubleOrNull(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getDouble(i);
    }

    /**
     * Any non-zero value counts as true. NULL reads as 0 and therefore as false.
     */
    private static boolean getBoolean(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column)) != 0;
    }

    // ---------------------------------------------------------------- trainings

    public long getClosedTrainingCount() {
        // Only rows whose CLOSED is exactly 1 are counted.
        return DatabaseUtils.queryNumEntries(db(), "trainings", "CLOSED = 1");
    }

    /**
     * ID is the primary key, so at most one row exists; moveToFirst fails on none and the method
     * returns null.
     */
    public Training getTrainingById(Long id) {
        Cursor c = db().query("trainings", null, "ID = ?", args(id), null, null, null);
        try {
            return c.moveToFirst() ? readTraining(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Trainings with start <= create time < end, in time order, each with its exercises and
     * their sets.
     */
    public List<Training> getTrainingStampInIntervalWithTrainingSet(Long start, Long end) {
        // The interval is half-open. With start 1000 and end 2000, a training at 1000 is included
        // and one at 2000 is not, so adjacent intervals never count a training twice. Ties in time
        // are ordered by id.
        List<Training> result = new ArrayList<>();
        Cursor c = db().query("trainings", null, "CREATE_TIME >= ? AND CREATE_TIME < ?", args(start, end),
                null, null, "CREATE_TIME, ID");
        try {
            while (c.moveToNext()) {
                result.add(readTraining(c));
            }
        } finally {
            c.close();
        }
        // Entries are loaded after the training cursor has closed. Each training adds one query
        // for its entries plus one per entry for its sets, and they are appended to the training's
        // own list.
        for (Training training : result) {
            training.getTrainingToExerciseList().addAll(getTrainingToExercisesInTraining(training.getId()));
        }
        return result;
    }

    private Training readTraining(Cursor c) {
        // CLOSED and DEVICE_ID are not read into the Training.
        return new Training(getLong(c, "ID"), getLong(c, "DAY_ID"), getBoolean(c, "CATALOG_PROGRAM"),
                getLong(c, "CREATE_TIME"), getString(c, "DAY_NAME"));
    }

    /**
     * Ordered by POSITION, with the row id breaking ties between equal positions.
     */
    private List<TrainingToExercise> getTrainingToExercisesInTraining(Long trainingId) {
        List<TrainingToExercise> result = new ArrayList<>();
        Cursor c = db().query("training_to_exercise", null, "TRAINING_ID = ?", args(trainingId),
                null, null, "POSITION, ID");
        try {
            while (c.moveToNext()) {
                result.add(readTrainingToExercise(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The exercise entry with its sets, or null.
     */
    public TrainingToExercise getTrainingToExercisesById(Long id) {
        // The sets come along because readTrainingToExercise loads them.
        Cursor c = db().query("training_to_exercise", null, "ID = ?", args(id), null, null, null);
        try {
            return c.moveToFirst() ? readTrainingToExercise(c) : null;
        } finally {
            c.close();
        }
    }

    private TrainingToExercise readTrainingToExercise(Cursor c) {
        // The id is read once and reused both for the entity and as the key of the set query.
        Long id = getLong(c, "ID");
        // POSITION is read with the raw getter, so NULL becomes 0 instead of null. The set query
        // runs while the caller's cursor is still open.
        return new TrainingToExercise(id, getLong(c, "EXERCISE_ID"), getLong(c, "TRAINING_ID"),
                c.getLong(c.getColumnIndexOrThrow("POSITION")), getBoolean(c, "FINISHED"), getString(c, "COMMENT"),
                getTrainingSets(id));
    }

    /**
     * Sets are ordered by their TIME, then by id.
     */
    private List<TrainingExSet> getTrainingSets(Long trainingToExerciseId) {
        List<TrainingExSet> result = new ArrayList<>();
        Cursor c = db().query("training_sets", null, "TRAINING_TO_EXERCISE_ID = ?", args(trainingToExerciseId),
                null, null, "TIME, ID");
        try {
            while (c.moveToNext()) {
                result.add(readTrainingExSet(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The exercise's entries of all trainings, with their sets, newest training first.
     */
    public List<TrainingToExercise> getTrainingToExercisesOfExercise(Long exerciseId) {
        List<TrainingToExercise> result = new ArrayList<>();
        // The join leaves out entries whose training row no longer exists. Selecting te.* keeps
        // the column names readTrainingToExercise looks up. Entries from the same training are
        // ordered by descending id.
        Cursor c = db().rawQuery("SELECT te.* FROM training_to_exercise te"
                + " JOIN trainings t ON t.ID = te.TRAINING_ID WHERE te.EXERCISE_ID = ?"
                + " ORDER BY t.CREATE_TIME DESC, te.ID DESC", args(exerciseId));
        try {
            while (c.moveToNext()) {
                result.add(readTrainingToExercise(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public long getTrainingToExerciseCount(Long trainingId) {
        // Counts directly in training_to_exercise, so entries are counted even when their training
        // row is missing.
        return DatabaseUtils.queryNumEntries(db(), "training_to_exercise", "TRAINING_ID = ?", args(trainingId));
    }

    public TrainingExSet getTrainingExSetById(Long id) {
        Cursor c = db().query("training_sets", null, "ID = ?", args(id), null, null, null);
        try {
            return c.moveToFirst() ? readTrainingExSet(c) : null;
        } finally {
            c.close();
        }
    }

    private TrainingExSet readTrainingExSet(Cursor c) {
        // TIME goes through the raw getter, so NULL reads as 0, while both values keep NULL as
        // null.
        return new TrainingExSet(getLong(c, "ID"), getLong(c, "TRAINING_TO_EXERCISE_ID"),
                c.getLong(c.getColumnIndexOrThrow("TIME")), getDoubleOrNull(c, "VALUE1"), getDoubleOrNull(c, "VALUE2"));
    }

    // ---------------------------------------------------------------- programs

    public Program getProgramById(long id) {
        // There is no IS_DELETED filter here, so programs marked deleted are still returned.
        Cursor c = db().query("programs", null, "ID = ?", args(id), null, null, null);
        try {
            return c.moveToFirst() ? readProgram(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The user's programs that are not marked deleted, oldest first.
     */
    public List<Program> getProgramList() {
        List<Program> result = new ArrayList<>();
        // Preset programs are included, because the only filter is IS_DELETED.
        Cursor c = db().query("programs", null, "IS_DELETED = 0", null, null, null, "ID");
        try {
            while (c.moveToNext()) {
                result.add(readProgram(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private Program readProgram(Cursor c) {
        // A NULL TAGS column gives a null TagTable. Text that is not valid JSON makes Gson throw
        // JsonSyntaxException.
        String tags = getString(c, "TAGS");
        return new Program(getLong(c, "ID"), getString(c, "NAME"), getString(c, "PRESET_NAME"),
                c.getBlob(c.getColumnIndexOrThrow("PHOTO")), tags == null ? null : GSON.fromJson(tags, TagTable.class));
    }

    /**
     * The program's days by sort id; descending reverses the order.
     */
    public List<ProgramDay> getProgramDayList(long programId, boolean descending) {
        List<ProgramDay> result = new ArrayList<>();
        // Ascending gives days with SORT_ID 1, 2, 2 in that order, ties by id. Descending reverses
        // both keys, so the tied days also swap.
        String order = descending ? "SORT_ID DESC, ID DESC" : "SORT_ID, ID";
        Cursor c = db().query("program_days", null, "PROGRAM_ID = ?", args(programId), null, null, order);
        try {
            while (c.moveToNext()) {
                result.add(readProgramDay(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ProgramDay getProgramDayById(Long id) {
        Cursor c = db().query("program_days", null, "ID = ?", args(id), null, null, null);
        try {
            return c.moveToFirst() ? readProgramDay(c) : null;
        } finally {
            c.close();
        }
    }

    private ProgramDay readProgramDay(Cursor c) {
        return new ProgramDay(getLong(c, "ID"), getLong(c, "PROGRAM_ID"), getString(c, "NAME"),
                getString(c, "DESCRIPTION"), getLong(c, "SORT_ID"));
    }

    public int getProgramDayCount(long programId) {
        // The count is narrowed to int, which is harmless for the number of days in one program.
        return (int) DatabaseUtils.queryNumEntries(db(), "program_days", "PROGRAM_ID = ?", args(programId));
    }

    /**
     * Ids of the exercises on a program day, in day order.
     */
    public List<Long> getExerciseIdsInTraining(Long dayId) {
        List<Long> result = new ArrayList<>();
        // Only EXERCISE_ID is selected, which is why the loop below reads column index 0.
        Cursor c = db().query("program_to_exercise", new String[]{"EXERCISE_ID"}, "DAY_ID = ?", args(dayId),
                null, null, "POSITION, ID");
        try {
            while (c.moveToNext()) {
                result.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The exercises placed on a day, in day order.
     */
    public List<ProgramToExercise> getProgramToExercisesInDay(Long dayId) {
        List<ProgramToExercise> result = new ArrayList<>();
        Cursor c = db().query("program_to_exercise", null, "DAY_ID = ?", args(dayId), null, null, "POSITION, ID");
        try {
            while (c.moveToNext()) {
                result.add(readProgramToExercise(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public ProgramToExercise getProgramToExerciseByDayAndExerciseId(Long dayId, Long exerciseId) {
        // The limit "1" picks the lowest position when the same exercise appears more than once on
        // a day.
        Cursor c = db().query("program_to_exercise", null, "DAY_ID = ? AND EXERCISE_ID = ?", args(dayId, exerciseId),
                null, null, "POSITION, ID", "1");
        try {
            return c.moveToFirst() ? readProgramToExercise(c) : null;
        } finally {
            c.close();
        }
    }

    private ProgramToExercise readProgramToExercise(Cursor c) {
        // POSITION is not read into the entity; order is conveyed only by the list order of the
        // queries.
        return new ProgramToExercise(getLong(c, "ID"), getLong(c, "DAY_ID"), getLong(c, "EXERCISE_ID"),
                getString(c, "COMMENT"));
    }

    // ---------------------------------------------------------------- exercises

    /**
     * The muscle groups in order, each with its exercises.
     */
    public List<Catalog> getCatalogList() {
        List<Catalog> result = new ArrayList<>();
        // For each group, a nested exercise query runs while this cursor is still open. The
        // group's ID selects its exercises, but the Catalog is built with MASTER_ID.
        Cursor c = db().query("catalogs", null, null, null, null, null, "POSITION, ID");
        try {
            while (c.moveToNext()) {
                List<Exercise> exercises = queryExercises("CATALOG_ID = ?", args(getLong(c, "ID")));
                result.add(new Catalog(getLong(c, "MASTER_ID"), getString(c, "NAME"), exercises));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public Exercise getExerciseById(Long id) {
        List<Exercise> exercises = queryExercises("ID = ?", args(id));
        // The list is ordered by ID, so any match is the single primary-key row.
        return exercises.isEmpty() ? null : exercises.get(0);
    }

    public Exercise getExerciseFromCatalogByMasterId(Long masterId) {
        // MASTER_ID is not unique in the schema, so when several exercises share it the lowest ID
        // wins.
        List<Exercise> exercises = queryExercises("MASTER_ID = ?", args(masterId));
        return exercises.isEmpty() ? null : exercises.get(0);
    }

    private List<Exercise> queryExercises(String selection, String[] selectionArgs) {
        List<Exercise> result = new ArrayList<>();
        Cursor c = db().query("exercises", null, selection, selectionArgs, null, null, "ID");
        try {
            while (c.moveToNext()) {
                // A NULL TYPE falls back to WEIGHT_AND_REPS. Any other text must equal an
                // ExerciseType constant name exactly, or valueOf throws IllegalArgumentException.
                String type = getString(c, "TYPE");
                result.add(new Exercise(getLong(c, "ID"), getString(c, "NAME"), getString(c, "USER_NAME"),
                        getString(c, "TECHNIQUE_1"), getString(c, "TECHNIQUE_2"), getString(c, "TECHNIQUE_3"),
                        getString(c, "TECHNIQUE_4"), c.getBlob(c.getColumnIndexOrThrow("TECHNIQUE_BYTES_1")),
                        getBoolean(c, "IS_STRIKED"), type == null ? ExerciseType.WEIGHT_AND_REPS : ExerciseType.valueOf(type)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The exercise's measures in order: index 0 is value1, index 1 value2.
     */
    public List<Measure> getMeasuresInExercise(Long exerciseId) {
        List<Measure> result = new ArrayList<>();
        // Measures without a link row are left out. Ties in em.POSITION have no defined order, and
        // the two selected columns are read by index.
        Cursor c = db().rawQuery("SELECT m.NAME, m.TYPE FROM measures m JOIN exercise_measures em ON em.MEASURE_ID = m.ID"
                + " WHERE em.EXERCISE_ID = ? ORDER BY em.POSITION", args(exerciseId));
        try {
            while (c.moveToNext()) {
                // An unknown or NULL TYPE makes valueOf throw, which ends the whole query.
                result.add(new Measure(c.getString(0), MeasureType.valueOf(c.getString(1))));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public Measure getMeasureById(Long id) {
        Cursor c = db().query("measures", null, "ID = ?", args(id), null, null, null);
        try {
            // The Measure keeps only the name and type, not the measure's id.
            return c.moveToFirst() ? new Measure(getString(c, "NAME"), MeasureType.valueOf(getString(c, "TYPE"))) : null;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- sport food

    public SportFood getSportFoodByMasterId(Long masterId) {
        // No ordering is given, so when several rows share the master id, which one comes first is
        // up to SQLite.
        Cursor c = db().query("sport_foods", null, "MASTER_ID = ?", args(masterId), null, null, null);
        try {
            return c.moveToFirst() ? readSportFood(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every sport food, by id.
     */
    public List<SportFood> getSportFoodList() {
        List<SportFood> result = new ArrayList<>();
        Cursor c = db().query("sport_foods", null, null, null, null, null, "ID");
        try {
            while (c.moveToNext()) {
                result.add(readSportFood(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private SportFood readSportFood(Cursor c) {
        // Step and maximum values read NULL as 0.0, while the measure ids stay null when they are
        // absent.
        return new SportFood(getLong(c, "ID"), getString(c, "NAME"),
                getLong(c, "FIRST_MEASURE_ID"), getDouble(c, "FIRST_WHEEL_STEP"),
                getDouble(c, "FIRST_MAX_WHEEL_VALUE"), getString(c, "FIRST_PRESET_NAME"),
                getLong(c, "SECOND_MEASURE_ID"), getDouble(c, "SECOND_WHEEL_STEP"),
                getDouble(c, "SECOND_MAX_WHEEL_VALUE"), getString(c, "SECOND_PRESET_NAME"));
    }

    /**
     * Sport food entries with start <= create date < end, in time order.
     */
    public List<SportFoodValue> getSportFoodValuesInInterval(Long start, Long end) {
        List<SportFoodValue> result = new ArrayList<>();
        Cursor c = db().query("sport_food_values", null, "CREATE_DATE >= ? AND CREATE_DATE < ?", args(start, end),
                null, null, "CREATE_DATE, ID");
        try {
            while (c.moveToNext()) {
                // The TypeToken subclass keeps the generic element type that List alone would
                // lose, so Gson builds ValueData objects. A NULL VALUES_JSON gives a null list.
                List<ValueData> values = GSON.fromJson(getString(c, "VALUES_JSON"), new TypeToken<List<ValueData>>() {
                }.getType());
                // CREATE_DATE is read raw as epoch milliseconds, so NULL would become the epoch.
                // UPDATE_TIME defaults to 0 in the schema.
                result.add(new SportFoodValue(getLong(c, "ID"), values, getLong(c, "UPDATE_TIME"),
                        getLong(c, "SPORT_FOOD_ID"), new Date(c.getLong(c.getColumnIndexOrThrow("CREATE_DATE")))));
            }
        } finally {
            c.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- body params

    /**
     * Values with start <= create date < end of the custom (true) or preset (false) parameters,
     * in parameter order, then by date.
     */
    public ArrayList<BodyParamValue> getBodyParamValuesByPeriod(Long start, Long end, boolean custom) {
        ArrayList<BodyParamValue> result = new ArrayList<>();
        // The join keeps only values whose parameter's IS_CUSTOM matches. The order groups values
        // per parameter, for example all values of the parameter at position 0 by date, then those
        // at position 1. The half-open date interval works as in the training range.
        Cursor c = db().rawQuery("SELECT v.ID, v.BODY_PARAM_ID, v.CREATE_DATE, v.VALUE FROM body_param_values v"
                        + " JOIN body_params p ON p.ID = v.BODY_PARAM_ID"
                        + " WHERE p.IS_CUSTOM = ? AND v.CREATE_DATE >= ? AND v.CREATE_DATE < ?"
                        + " ORDER BY p.POSITION, p.ID, v.CREATE_DATE, v.ID",
                args(custom ? 1 : 0, start, end));
        try {
            while (c.moveToNext()) {
                // Columns are read by their position in the SELECT list. A NULL value stays null
                // so that a missing measurement is not taken for 0.
                result.add(new BodyParamValue(c.getLong(0), c.getLong(1), new Date(c.getLong(2)),
                        c.isNull(3) ? null : c.getDouble(3)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public BodyParam getBodyParamById(Long id) {
        // Returns null for a missing id; the IS_CUSTOM flag is read as a boolean like the other
        // flags.
        Cursor c = db().query("body_params", null, "ID = ?", args(id), null, null, null);
        try {
            return c.moveToFirst() ? readBodyParam(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every body parameter, preset and custom, in parameter order.
     */
    public List<BodyParam> getBodyParamList() {
        List<BodyParam> result = new ArrayList<>();
        // POSITION first, then id, the same parameter order used for the values by period.
        Cursor c = db().query("body_params", null, null, null, null, null, "POSITION, ID");
        try {
            while (c.moveToNext()) {
                result.add(readBodyParam(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private BodyParam readBodyParam(Cursor c) {
        return new BodyParam(getLong(c, "ID"), getString(c, "NAME"), getString(c, "UNIT"), getBoolean(c, "IS_CUSTOM"));
    }
}
