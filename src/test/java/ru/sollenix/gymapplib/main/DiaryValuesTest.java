/*
 * Robolectric tests for the diary screens: body parameters, sport food, the exercise catalog and
 * the per-exercise graph. The two value tests share addThroughDialog, which taps a row, fills the
 * dialog's EditTexts and confirms. Each test then reads the saved value back through DBHelper READ
 * and checks the text the list now shows. The graph test seeds two trainings three days apart
 * straight into the database. It then checks the rows that GraphMainActivity builds for exercise
 * 1.
 */
package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiaryValuesTest {

    /** Taps the row, fills the dialog's fields and confirms it. */
    private static ListView addThroughDialog(FragmentActivity activity, int row, int[] fields, String[] values) {
        ListView list = (ListView) activity.findViewById(R.id.values_list);
        // The clicked view is taken straight from the adapter, and the row index is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Running pending transactions attaches the dialog fragment shown by the click, so the
        // lookup under the empty tag finds it.
        activity.getSupportFragmentManager().executePendingTransactions();
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        // fields[i] receives values[i], so values needs at least as many entries as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String rowText(ListView list, int row) {
        // Builds a fresh row view from the adapter, so the text reflects the data after the dialog
        // closed.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void bodyParamValueIsAddedAndShown() {
        BodyParamsActivity activity = Robolectric.buildActivity(BodyParamsActivity.class).setup().get();
        ListView list = addThroughDialog(activity, 0, new int[]{R.id.body_param_value}, new String[]{"80"});
        // The period 0 to Long.MAX_VALUE covers every stored timestamp. A size of 1 therefore
        // means the dialog saved exactly one value.
        List<BodyParamValue> values = DBHelper.getInstance(activity).READ.getBodyParamValuesByPeriod(0L, Long.MAX_VALUE, false);
        assertEquals(1, values.size());
        assertEquals(80.0, values.get(0).getValue(), 0);
        // The typed 80 is shown formatted as a double with its unit, "80.0 kg".
        assertTrue(rowText(list, 0).startsWith("80.0 kg"));
    }

    @Test
    public void sportFoodValueIsAddedAndShown() {
        SportFoodActivity activity = Robolectric.buildActivity(SportFoodActivity.class).setup().get();
        // value1 gets "30" and value2 gets "120". The first entry of the stored value is checked
        // to be 30.0.
        ListView list = addThroughDialog(activity, 0, new int[]{R.id.value1, R.id.value2}, new String[]{"30", "120"});
        List<SportFoodValue> values = DBHelper.getInstance(activity).READ.getSportFoodValuesInInterval(0L, Long.MAX_VALUE);
        assertEquals(1, values.size());
        assertEquals(30.0, values.get(0).getValues().get(0).getValue(), 0);
        assertTrue(rowText(list, 0).contains("30"));
    }

    @Test
    public void diaryExerciseCatalogIsShown() {
        ExerciseMainActivity activity = Robolectric.buildActivity(ExerciseMainActivity.class).setup().get();
        // After setup the content_frame container holds the exercise catalog fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ExercisePageFragment);
    }

    @Test
    public void graphOfAnExerciseWithTwoTrainings() {
        DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        Calendar day = Calendar.getInstance();
        // A fixed date keeps the timestamps the same on every run. The day then advances by 3 days
        // after each training.
        day.set(2024, Calendar.MARCH, 5, 10, 0);
        // Each pass stores one training with two sets for exercise 1: (weight - 10, 10.0) and
        // (weight, 8.0). The first training therefore has 50 and 60, and the second has 60 and 70.
        for (double weight : new double[]{60, 70}) {
            Long trainingId = db.WRITE.insertTraining(0L, 0L, day.getTimeInMillis(), "Without routine", 1L);
            TrainingToExercise tte = new TrainingToExercise(null, 1L, trainingId, 0, false, null, null);
            db.WRITE.insertTrainingToExercise(tte);
            db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), day.getTimeInMillis(), weight - 10, 10.0));
            db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), day.getTimeInMillis(), weight, 8.0));
            day.add(Calendar.DAY_OF_YEAR, 3);
        }

        // The extras type 1 and entity_id 1 select exercise 1, the exercise the sets were linked
        // to. That exercise's title is "Bench press".
        Activity activity = Robolectric.buildActivity(GraphMainActivity.class, new android.content.Intent(AndroidApplication.getAppContext(), GraphMainActivity.class)
                .putExtra("type", 1).putExtra("entity_id", Long.valueOf(1L))).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.values_list);
        assertEquals("Bench press", activity.getTitle().toString());
        // There is one row per training. Each row ends with that training's second-set value1,
        // 60.0 and then 70.0, not the 50.0 and 60.0 of the first sets.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith(": 60.0"));
        assertTrue(list.getAdapter().getItem(1).toString().endsWith(": 70.0"));
    }
}
