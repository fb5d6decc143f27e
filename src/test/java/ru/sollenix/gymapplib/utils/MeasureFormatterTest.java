/*
 * Checks how MeasureFormatter.valueFormat prints a stored set: weight and reps in the chosen
 * measure system, and time sets as minutes and seconds. setOf first writes the rows a set hangs
 * on, a training and its link to an exercise of the wanted type, then the set itself.
 */
package ru.sollenix.gymapplib.utils;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MeasureFormatterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private TrainingExSet setOf(String exerciseType, double value1, double value2) {
        DBHelper db = DBHelper.getInstance(context);
        // Takes the first exercise of that type from the exercises table; if there is none,
        // getLong on the empty cursor fails.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT ID FROM exercises WHERE TYPE = ? LIMIT 1", new String[]{exerciseType});
        c.moveToFirst();
        long exerciseId = c.getLong(0);
        c.close();
        Long trainingId = db.WRITE.insertTraining(0L, 0L, 1000L, "day", 1L);
        TrainingToExercise tte = new TrainingToExercise(null, exerciseId, trainingId, 0, false, null, null);
        db.WRITE.insertTrainingToExercise(tte);
        // The set points at tte.getId(), so the insert above must fill in the link's id.
        TrainingExSet set = new TrainingExSet(null, tte.getId(), 2000L, value1, value2);
        db.WRITE.insertTrainingExSet(set);
        return set;
    }

    @Test
    public void weightsFollowTheChosenMeasureSystem() {
        TrainingExSet set = setOf("WEIGHT_AND_REPS", 60.0, 10.0);
        assertEquals("60 kg x 10", MeasureFormatter.valueFormat(set));

        // commit writes the preference at once, so the next format call already sees the imperial
        // setting.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("measurementPrefKey", MeasureFormatter.IMPERIAL).commit();
        // 60 kg x 2.20462 lb/kg = 132.277, shown as 132.28; the rep count is left as it is.
        assertEquals("132.28 lb x 10", MeasureFormatter.valueFormat(set));
    }

    @Test
    public void timeSetsShowMinutesAndSeconds() {
        // The value is in milliseconds: 90000 ms = 90 s = 1 min 30 s.
        assertEquals("1:30", MeasureFormatter.valueFormat(setOf("TIME", 90000.0, 0.0)));
    }
}
