/*
 * Walks the training-day screens end to end under Robolectric, feeding the intent one screen
 * starts into the next. The first test creates a program day and adds a catalog exercise through
 * the day screen's button. It then opens the result screen, records a set, and finds that set in
 * the trainings table and in the exercise history. The second test saves a catalog day and deletes
 * one of its exercises from the database. A launch with an empty intent must then restore the day,
 * show the deleted exercise as an empty row, and start nothing when that row is tapped.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.history.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.result.ResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingDayTest {

    @Before
    public void setUp() {
        // ImageLoader is a process-wide singleton, so it is initialized once and reused by later
        // tests.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void exerciseIsAddedToADayAndASetRecorded() {
        DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        // A new program with one day, "Push", at sort position 0.
        long programId = db.WRITE.createProgram("Split");
        ProgramDay day = new ProgramDay();
        day.setProgramId(programId);
        day.setName("Push");
        day.setSortId(0L);
        long dayId = db.WRITE.replaceProgramDay(day);

        // Here tr_id carries the program id; the intent started by the button carries the day id
        // under the same key.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TrainingDayActivity.class)
                .putExtra("tr_id", programId).putExtra("ch_pos", 0).putExtra("is_mock", false);
        ActivityController<TrainingDayActivity> dayScreen = Robolectric.buildActivity(TrainingDayActivity.class, open).setup();
        dayScreen.get().getFab().performClick();
        Intent add = shadowOf(dayScreen.get()).getNextStartedActivity();
        // The button passes the id of the program's day to the exercise catalog.
        assertEquals(dayId, add.getLongExtra("tr_id", 0));

        AddExerciseActivity catalog = Robolectric.buildActivity(AddExerciseActivity.class, add).setup().get();
        ExpandableListView list = (ExpandableListView) catalog.findViewById(R.id.exercise_list);
        list.expandGroup(0);
        // With group 0 expanded, flat position 1 is that group's first child.
        list.performItemClick(null, 1, 0); // the first exercise of the first muscle group
        List<Long> ids = db.READ.getExerciseIdsInTraining(dayId);
        // The tap stores exactly one exercise on the day.
        assertEquals(1, ids.size());

        // Pausing and resuming makes the day screen reload its list, and idling the looper runs
        // the posted updates.
        dayScreen.pause().resume();
        ShadowLooper.idleMainLooper();
        RecyclerView exercises = (RecyclerView) dayScreen.get().findViewById(R.id.exercises_list);
        assertEquals(1, exercises.getAdapter().getItemCount());
        // measure and layout make the RecyclerView create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        exercises.measure(0, 0);
        exercises.layout(0, 0, 1000, 1000);
        exercises.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_root_view).performClick();
        Intent result = shadowOf(dayScreen.get()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen opens for the same day id.
        assertEquals(dayId, result.getLongExtra("tr_id", 0));

        ResultActivity results = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        EditText value1 = (EditText) results.findViewById(R.id.value1_input);
        EditText value2 = (EditText) results.findViewById(R.id.value2_input);
        value1.setText("60");
        results.findViewById(R.id.add_set_btn).performClick(); // no reps: the error is on their field
        assertEquals(null, value1.getError());
        // The missing-number error appears on value2 only.
        assertEquals(results.getString(R.string.enter_a_number), value2.getError());
        value2.setText("10");
        results.findViewById(R.id.add_set_btn).performClick();
        // With both values filled, the second click adds one set to the list.
        assertEquals(1, ((ListView) results.findViewById(R.id.sets_list)).getAdapter().getCount());

        // The set is stamped at the current time, so the query looks back one day from now.
        long now = System.currentTimeMillis();
        List<Training> trainings = db.READ.getTrainingStampInIntervalWithTrainingSet(now - 86400000L, now + 1);
        // The recorded training is linked to the day it was started from.
        assertEquals(dayId, (long) trainings.get(0).getDayId());
        assertEquals(60.0, trainings.get(0).getTrainingToExerciseList().get(0).getTrainingSets().get(0).getValue1(), 0);

        // The history for the added exercise lists the one set just recorded.
        Intent history = new Intent(RuntimeEnvironment.getApplication(), ExerciseHistoryActivity.class).putExtra("ex_id", ids.get(0));
        ExerciseHistoryActivity past = Robolectric.buildActivity(ExerciseHistoryActivity.class, history).setup().get();
        assertEquals(1, ((ListView) past.findViewById(R.id.history_list)).getAdapter().getCount());
    }

    @Test
    public void catalogDayReopensWithoutExtrasAndShowsAnExerciseMissingFromTheCatalogAsAnEmptyRow() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TrainingDayActivity.class)
                .putExtra("tr_id", 1001L).putExtra("ch_pos", 0).putExtra("is_mock", true);
        // Saving instance state here is what lets the later launch without extras find this day.
        Robolectric.buildActivity(TrainingDayActivity.class, open).setup().saveInstanceState(new Bundle());
        // Deleting the exercises row with master id 13 leaves the day referring to an exercise the
        // catalog no longer has.
        DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase()
                .execSQL("DELETE FROM exercises WHERE MASTER_ID = ?", new Object[]{13});

        // a launch without extras reopens the saved catalog day (Day A: master ids 13, then 1)
        TrainingDayActivity day = Robolectric.buildActivity(TrainingDayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainingDayActivity.class)).setup().get();
        assertEquals("Full body start", day.getTitle().toString());
        RecyclerView exercises = (RecyclerView) day.findViewById(R.id.exercises_list);
        exercises.measure(0, 0);
        exercises.layout(0, 0, 1000, 1000);
        View missing = exercises.findViewHolderForAdapterPosition(1).itemView; // 0 is the day header
        assertEquals("", ((TextView) missing.findViewById(R.id.dayName)).getText().toString());
        // The missing exercise shows an empty name and a hidden image.
        assertEquals(View.GONE, missing.findViewById(R.id.dayImage).getVisibility());
        missing.findViewById(R.id.rl_root_view).performClick();
        // Tapping the missing exercise's row starts no activity.
        assertNull(shadowOf(day).getNextStartedActivity());
    }
}
