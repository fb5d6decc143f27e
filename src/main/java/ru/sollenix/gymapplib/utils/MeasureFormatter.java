package ru.sollenix.gymapplib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

/**
 * Set values as text in the measure system the settings choose. Weights are stored in kg and
 * shown in lb when the imperial system is chosen.
 */
public class MeasureFormatter {

    /** Value of the "measure_system" setting (array measure_system_values) that selects pounds; "kg" and no value mean metric. */
    public static final String IMPERIAL = "lb";
    /** Key of the measure system in the preferences file named after the package. */
    static final String MEASUREMENT_PREF_KEY = "measurementPrefKey";
    /** Key of the settings screen's measure system list in the default preferences. */
    static final String MEASURE_SYSTEM_KEY = "measure_system";

    private static final double LB_PER_KG = 2.20462262;

    /**
     * One set as text by the kind of its exercise: "60 kg x 10", "12" reps, or "1:30" of time.
     */
    public static String valueFormat(TrainingExSet set) {
        Context context = AndroidApplication.getAppContext();
        DBHelper db = DBHelper.getInstance(context);
        TrainingToExercise tte = db.READ.getTrainingToExercisesById(set.getTrainingToExerciseId());
        Exercise exercise = tte == null ? null : db.READ.getExerciseById(tte.getExerciseId());
        ExerciseType type = exercise == null ? null : exercise.getType();
        if (type == ExerciseType.TIME) {
            return formatTime(value(set.getValue1()));
        }
        if (type == ExerciseType.REPS) {
            return FormatUtils.formatNumber(value(set.getValue1()));
        }
        double weight = value(set.getValue1());
        int unit = R.string.measure_unit_kg;
        if (isImperial(context)) {
            weight = weight * LB_PER_KG;
            unit = R.string.measure_unit_lb;
        }
        return context.getString(R.string.measure_weight_and_reps, FormatUtils.formatNumber(weight),
                context.getString(unit), FormatUtils.formatNumber(value(set.getValue2())));
    }

    private static boolean isImperial(Context context) {
        SharedPreferences packagePrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String system = packagePrefs.getString(MEASUREMENT_PREF_KEY, null);
        if (system == null) {
            system = PreferenceManager.getDefaultSharedPreferences(context).getString(MEASURE_SYSTEM_KEY, null);
        }
        return IMPERIAL.equals(system);
    }

    private static double value(Double value) {
        return value == null ? 0 : value;
    }

    /** Milliseconds as m:ss, e.g. 90000 gives "1:30". */
    private static String formatTime(double millis) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds((long) millis);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
