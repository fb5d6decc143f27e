/*
 * Robolectric tests for the training-history screens. One test walks the program picker's
 * expandable list: an open program opens, and a program in a blocked group shows a dialog instead.
 * The other test adds a training set on today's page through its dialogs and then removes it. Data
 * is seeded straight into the shared DBHelper through WRITE, and results are read back through
 * READ and the page's views. Dialogs are looked up by fragment tag. Every step that posts work is
 * followed by idling the main looper, so the dialog or list update exists before anything is
 * asserted.
 */
package ru.sollenix.gymapplib.history;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.main.CalendarMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarPageTest {

    /**
     * Looks up the dialog fragment under the given tag and presses its MaterialDialog positive
     * button, so the dialog must already be shown under that tag. Idling the looper afterwards
     * runs the callbacks posted by the click, so the database change is visible to the caller.
     */
    private static void clickPositive(CalendarMainActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scans the activity's current fragments and returns the HistoryPage whose isMain flag is set,
     * or null if there is none. After a recreate it must be called again, because the earlier page
     * belongs to the destroyed activity.
     */
    private static HistoryPage today(CalendarMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HistoryPage && ((HistoryPage) fragment).isMain) return (HistoryPage) fragment;
        }
        return null;
    }

    @Test
    public void pickTrainingOpensAnOpenProgramAndLocksABlockedOne() {
        PickTrainingActivity activity = Robolectric.buildActivity(PickTrainingActivity.class).setup().get();
        android.widget.ExpandableListView list = activity.expListView;
        // Expanding every group gives each child a flat list position, which the item clicks below
        // need.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000); // binds every row; the last bound one is in the blocked Strength group
        // Child 0 of group 1 is an open program, so the click opens it and the action bar title
        // becomes its name.
        list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        assertEquals("Full body start", activity.getSupportActionBar().getTitle().toString());
        // Going back returns to the list. The groups are expanded again so that child 0 of group 3
        // has a flat position before it is clicked.
        activity.onBackPressed();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
        // This click on the blocked group's program opens nothing. A dialog fragment with an empty
        // tag appears instead, which is what the final assertion looks for.
        list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(3, 0)), 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") != null);
    }

    @Test
    public void setIsAddedAndRemovedOnTodaysPage() {
        DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        // The training is stamped with the current time so it lands on today's page.
        // TrainingToExercise links exercise 1 to it, and later steps rely on tte.getId() after
        // insertTrainingToExercise.
        Long trainingId = db.WRITE.insertTraining(0L, 0L, System.currentTimeMillis(), "Without routine", 1L);
        TrainingToExercise tte = new TrainingToExercise(null, 1L, trainingId, 0, false, null, null);
        db.WRITE.insertTrainingToExercise(tte);

        ActivityController<CalendarMainActivity> screen = Robolectric.buildActivity(CalendarMainActivity.class).setup();
        CalendarMainActivity activity = screen.get();
        ShadowLooper.idleMainLooper();
        HistoryPage today = today(activity);
        // The title equals today's date in the default locale's long format, which shows that the
        // main page opened on today.
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()), activity.getTitle().toString());

        today.clickAddTrainingSet(tte.getId());
        ShadowLooper.idleMainLooper();
        DialogFragment add = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_tr_set");
        ((EditText) add.getDialog().findViewById(R.id.value1)).setText("60");
        ((EditText) add.getDialog().findViewById(R.id.value2)).setText("10");
        clickPositive(activity, "add_tr_set");
        // The typed "60" is stored as value1 = 60.0 on the only set of this exercise link.
        List<TrainingExSet> sets = db.READ.getTrainingToExercisesById(tte.getId()).getTrainingSets();
        assertEquals(1, sets.size());
        assertEquals(60.0, sets.get(0).getValue1(), 0);
        // The page's list_view now has at least one row for the added set.
        assertTrue(((LinearLayout) today.getView().findViewById(R.id.list_view)).getChildCount() > 0);

        // the question does not outlive a rotation, which drops what it asks about; the set stays
        today.clickRemoveTrainingSet(sets.get(0).getId());
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity through the same controller. The variable is reassigned
        // because lookups must use the new instance's fragment manager.
        activity = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("remove_tr_set"));
        assertEquals(1, db.READ.getTrainingToExercisesById(tte.getId()).getTrainingSets().size());

        // The question is asked again on the rebuilt page. Confirming it this time removes the
        // set, leaving the link with an empty set list.
        today(activity).clickRemoveTrainingSet(sets.get(0).getId());
        ShadowLooper.idleMainLooper();
        clickPositive(activity, "remove_tr_set");
        assertTrue(db.READ.getTrainingToExercisesById(tte.getId()).getTrainingSets().isEmpty());
    }
}
