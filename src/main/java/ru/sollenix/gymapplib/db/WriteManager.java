package ru.sollenix.gymapplib.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.entity.program.TagTable;

/**
 * Changes to the diary database (DBHelper.WRITE). Removing a row also removes the rows that
 * belong to it (a training its exercises and their sets, a program its days).
 */
public class WriteManager {

    private final SQLiteOpenHelper helper;

    WriteManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    // ---------------------------------------------------------------- trainings

    /**
     * Fills device_id on every training stored without one. A null id changes nothing.
     */
    public void updateAllEmptyDeviceId(String deviceId) {
        if (deviceId == null) return;
        ContentValues cv = new ContentValues();
        cv.put("DEVICE_ID", deviceId);
        db().update("trainings", cv, "DEVICE_ID IS NULL OR DEVICE_ID = ''", null);
    }

    /**
     * Inserts a training; day id 0 is a training without routine. Returns its id.
     */
    public Long insertTraining(long dayId, long catalogProgram, long createTime, String dayName, long closed) {
        ContentValues cv = new ContentValues();
        cv.put("DAY_ID", dayId);
        cv.put("CATALOG_PROGRAM", catalogProgram);
        cv.put("CREATE_TIME", createTime);
        cv.put("DAY_NAME", dayName);
        cv.put("CLOSED", closed);
        return db().insertOrThrow("trainings", null, cv);
    }

    /**
     * Removes the training with its exercises and all their sets.
     */
    public void removeTraining(Long trainingId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("training_sets", "TRAINING_TO_EXERCISE_ID IN (SELECT ID FROM training_to_exercise WHERE TRAINING_ID = ?)",
                    args(trainingId));
            db.delete("training_to_exercise", "TRAINING_ID = ?", args(trainingId));
            db.delete("trainings", "ID = ?", args(trainingId));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts the exercise entry and gives it its new id.
     */
    public Long insertTrainingToExercise(TrainingToExercise tte) {
        ContentValues cv = new ContentValues();
        cv.put("EXERCISE_ID", tte.getExerciseId());
        cv.put("TRAINING_ID", tte.getTrainingId());
        cv.put("POSITION", tte.getPosition());
        cv.put("FINISHED", tte.isFinished() ? 1 : 0);
        cv.put("COMMENT", tte.getComment());
        long id = db().insertOrThrow("training_to_exercise", null, cv);
        tte.setId(id);
        return id;
    }

    /**
     * Removes the exercise entry with all its sets.
     */
    public void removeTrainingToExercise(Long tteId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("training_sets", "TRAINING_TO_EXERCISE_ID = ?", args(tteId));
            db.delete("training_to_exercise", "ID = ?", args(tteId));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateTrainingToExerciseComment(Long tteId, String comment) {
        ContentValues cv = new ContentValues();
        cv.put("COMMENT", comment);
        db().update("training_to_exercise", cv, "ID = ?", args(tteId));
    }

    /**
     * Inserts the set and gives it its new id.
     */
    public Long insertTrainingExSet(TrainingExSet set) {
        long id = db().insertOrThrow("training_sets", null, setValues(set));
        set.setId(id);
        return id;
    }

    public void updateTrainingExSet(TrainingExSet set) {
        db().update("training_sets", setValues(set), "ID = ?", args(set.getId()));
    }

    public void deleteTrainingExSet(TrainingExSet set) {
        db().delete("training_sets", "ID = ?", args(set.getId()));
    }

    private static ContentValues setValues(TrainingExSet set) {
        ContentValues cv = new ContentValues();
        cv.put("TRAINING_TO_EXERCISE_ID", set.getTrainingToExerciseId());
        cv.put("TIME", set.getTime());
        cv.put("VALUE1", set.getValue1());
        cv.put("VALUE2", set.getValue2());
        return cv;
    }

    // ---------------------------------------------------------------- programs

    /**
     * Creates an empty user program with the given name and returns its id.
     */
    public long createProgram(String name) {
        return replaceProgram(db(), null, name, null, false, false, null, 0L, null, null);
    }

    /**
     * Inserts a program, or replaces the one with the given id, and returns its id. The tags
     * are kept as JSON.
     */
    public long replaceProgram(SQLiteDatabase db, Long id, String name, String presetName, boolean preset,
                               boolean deleted, String deviceId, long updateTime, byte[] photo, TagTable tagTable) {
        ContentValues cv = new ContentValues();
        if (id != null) cv.put("ID", id);
        cv.put("NAME", name);
        cv.put("PRESET_NAME", presetName);
        cv.put("IS_PRESET", preset ? 1 : 0);
        cv.put("IS_DELETED", deleted ? 1 : 0);
        cv.put("DEVICE_ID", deviceId);
        cv.put("UPDATE_TIME", updateTime);
        cv.put("PHOTO", photo);
        cv.put("TAGS", tagTable == null ? null : ReadManager.GSON.toJson(tagTable));
        return db.insertWithOnConflict("programs", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void renameProgram(long id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", name);
        db().update("programs", cv, "ID = ?", args(id));
    }

    /**
     * Removes the program with its days and their exercises. Trainings done on them stay.
     */
    public void removeProgram(long id) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("program_to_exercise", "DAY_ID IN (SELECT ID FROM program_days WHERE PROGRAM_ID = ?)", args(id));
            db.delete("program_days", "PROGRAM_ID = ?", args(id));
            db.delete("programs", "ID = ?", args(id));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a day without id (and gives it its new id) or updates the stored one. Returns the
     * day's id.
     */
    public Long replaceProgramDay(ProgramDay day) {
        ContentValues cv = new ContentValues();
        cv.put("PROGRAM_ID", day.getProgramId());
        cv.put("NAME", day.getName());
        cv.put("DESCRIPTION", day.getDescription());
        cv.put("SORT_ID", day.getSortId());
        if (day.getId() == null) {
            day.setId(db().insertOrThrow("program_days", null, cv));
        } else {
            db().update("program_days", cv, "ID = ?", args(day.getId()));
        }
        return day.getId();
    }

    /**
     * Removes the day with its exercises.
     */
    public void removeProgramDay(long dayId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("program_to_exercise", "DAY_ID = ?", args(dayId));
            db.delete("program_days", "ID = ?", args(dayId));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends the exercise after the day's last one.
     */
    public void insertExerciseInProgramDayAtEnd(Long dayId, Long exerciseId) {
        SQLiteDatabase db = db();
        ContentValues cv = new ContentValues();
        cv.put("DAY_ID", dayId);
        cv.put("EXERCISE_ID", exerciseId);
        cv.put("POSITION", DatabaseUtils.queryNumEntries(db, "program_to_exercise", "DAY_ID = ?", args(dayId)));
        db.insertOrThrow("program_to_exercise", null, cv);
    }

    /**
     * Gives the day's exercise rows, in the given order, the positions 0, 1, 2...
     */
    public void updateProgramToExercisePositions(List<Long> rowIds) {
        SQLiteDatabase db = db();
        for (int i = 0; i < rowIds.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("POSITION", i);
            db.update("program_to_exercise", cv, "ID = ?", args(rowIds.get(i)));
        }
    }

    public void removeProgramToExercise(Long rowId) {
        db().delete("program_to_exercise", "ID = ?", args(rowId));
    }

    // ---------------------------------------------------------------- sport food

    public Long insertSportFoodValue(SportFoodValue value) {
        return db().insertOrThrow("sport_food_values", null, sportFoodValues(value));
    }

    public void updateSportFoodValue(SportFoodValue value) {
        db().update("sport_food_values", sportFoodValues(value), "ID = ?", args(value.getId()));
    }

    public void removeSportFoodValue(Long id) {
        db().delete("sport_food_values", "ID = ?", args(id));
    }

    private static ContentValues sportFoodValues(SportFoodValue value) {
        ContentValues cv = new ContentValues();
        cv.put("SPORT_FOOD_ID", value.getSportFoodId());
        cv.put("CREATE_DATE", value.getCreateDate().getTime());
        cv.put("VALUES_JSON", ReadManager.GSON.toJson(value.getValues()));
        cv.put("UPDATE_TIME", value.getUpdateTime() == null ? 0L : value.getUpdateTime());
        return cv;
    }

    // ---------------------------------------------------------------- body params

    /**
     * Inserts a value (null id) or replaces the stored one. Returns its id.
     */
    public long replaceBodyParamValue(Long id, Long bodyParamId, long createTime, Double value, long updateTime,
                                      long syncTime, String deviceId) {
        ContentValues cv = new ContentValues();
        if (id != null) cv.put("ID", id);
        cv.put("BODY_PARAM_ID", bodyParamId);
        cv.put("CREATE_DATE", createTime);
        cv.put("VALUE", value);
        cv.put("UPDATE_TIME", updateTime);
        cv.put("SYNC_TIME", syncTime);
        cv.put("DEVICE_ID", deviceId);
        return db().insertWithOnConflict("body_param_values", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves an edited value. A null body param id keeps the stored one.
     */
    public void updateBodyParamValue(Long id, Long bodyParamId, long createTime, Double value, long updateTime,
                                     String deviceId) {
        ContentValues cv = new ContentValues();
        if (bodyParamId != null) cv.put("BODY_PARAM_ID", bodyParamId);
        cv.put("CREATE_DATE", createTime);
        cv.put("VALUE", value);
        cv.put("UPDATE_TIME", updateTime);
        cv.put("DEVICE_ID", deviceId);
        db().update("body_param_values", cv, "ID = ?", args(id));
    }

    public void removeBodyParamValue(Long id) {
        db().delete("body_param_values", "ID = ?", args(id));
    }
}
