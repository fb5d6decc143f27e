/*
 * Drives the program screens end to end under Robolectric against the app's database: the
 * add-program wizard, catalog categories in TrainingActivity, and a user program's day list with
 * its add, rename, drag, open and delete actions. Each test writes rows through db.WRITE, launches
 * an activity with intent extras, acts on its views or dialogs, and checks the result in db.READ
 * or in the intent the activity starts. Dialog confirmations go through positive(), which also
 * drains the main looper so the work they post is done before the asserts.
 */
package ru.sollenix.gymapplib.training;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.program.wizard.ui.AddProgramWizardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramDaysTest {

    private DBHelper db;

    @Before
    public void setUp() {
        // The image loader is a process-wide singleton that outlives a single test, so it is
        // initialised only when an earlier test has not done it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        db = DBHelper.getInstance(AndroidApplication.getAppContext());
    }

    /**
     * Confirms the dialog shown last, which must be a MaterialDialog, then runs the main looper's
     * queued work so the save or delete the button triggers finishes before the caller reads the
     * database.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wizardCreatesProgramWithDaysUnderANewName() {
        // Legs exists before the wizard opens, so it can trip the duplicate-name check and later
        // be reopened for editing by its id.
        long legs = db.WRITE.createProgram("Legs");
        AddProgramWizardActivity wizard = Robolectric.buildActivity(AddProgramWizardActivity.class).setup().get();
        EditText name = (EditText) wizard.findViewById(R.id.program_name);
        wizard.findViewById(R.id.wizard_next_btn).performClick();
        assertEquals(wizard.getString(R.string.enter_a_name), name.getError()); // a name is required
        // The leading space and lower case must still count as the existing Legs, so the check has
        // to trim and ignore case.
        name.setText(" legs");
        wizard.findViewById(R.id.wizard_next_btn).performClick();
        assertEquals(wizard.getString(R.string.validator_name_already_exists), name.getError());

        name.setText("Split");
        wizard.findViewById(R.id.wizard_next_btn).performClick();
        // The loop's order is the order the days are expected to be stored in.
        for (String day : new String[]{"Push", "Pull"}) {
            ((EditText) wizard.findViewById(R.id.day_name)).setText(day);
            wizard.findViewById(R.id.add_day_btn).performClick();
        }
        // On the days step this Next click finishes the wizard.
        wizard.findViewById(R.id.wizard_next_btn).performClick();

        assertTrue(wizard.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // Index 1 relies on the list holding Legs first and Split second.
        Program split = db.READ.getProgramList().get(1);
        assertEquals("Split", split.getName());
        List<ProgramDay> days = db.READ.getProgramDayList(split.getId(), false);
        assertEquals("Push", days.get(0).getName());
        assertEquals("Pull", days.get(1).getName());

        // Editing keeps the program's own name and refuses another program's.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddProgramWizardActivity.class).putExtra("launched for edit program", legs);
        AddProgramWizardActivity editor = Robolectric.buildActivity(AddProgramWizardActivity.class, edit).setup().get();
        name = (EditText) editor.findViewById(R.id.program_name);
        // Split now belongs to another program, so edit mode must still refuse it.
        name.setText("Split");
        editor.findViewById(R.id.wizard_next_btn).performClick();
        assertEquals(editor.getString(R.string.validator_name_already_exists), name.getError());
        name.setText("Legs");
        // The refused attempt's error is cleared by hand, so the last check proves the next
        // attempt set none of its own.
        name.setError(null);
        // Two clicks: the first leaves the name step, the second leaves the days step and closes
        // the wizard.
        editor.findViewById(R.id.wizard_next_btn).performClick();
        editor.findViewById(R.id.wizard_next_btn).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(null, name.getError());
    }

    @Test
    public void catalogProgramHasNoAddDayButtonAndRelaunchReopensTheSavedCategory() {
        // Group 2 is the category whose title the relaunch checks below; child 0 is its first
        // program.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
                .putExtra("groupPosition", 2).putExtra("childPosition", 0);
        TrainingActivity catalog = Robolectric.buildActivity(TrainingActivity.class, intent).setup().saveInstanceState(new android.os.Bundle()).get();
        // Catalog programs take no new days, so the add button is hidden.
        assertEquals(View.GONE, catalog.getFab().getVisibility());
        // No extras this time, so the category must come from what the first launch stored.
        TrainingActivity again = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        // The saved category (group 2) comes back from the activity's preferences.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.catalog_category_mass), again.getSupportActionBar().getTitle());
        // The pager must also be filled with that category's programs, not left empty.
        assertTrue(((ViewPager) again.findViewById(R.id.viewPager)).getAdapter().getCount() > 0);
    }

    @Test
    public void returningToACatalogCategoryKeepsTheProgramSwipedTo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
                .putExtra("groupPosition", 1).putExtra("childPosition", 0); // First steps: two programs
        ActivityController<TrainingActivity> screen = Robolectric.buildActivity(TrainingActivity.class, intent).setup();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // Pausing and resuming the same activity must not reset the pager; it is looked up again
        // in case the views were rebuilt.
        screen.pause().resume();
        pager = (ViewPager) screen.get().findViewById(R.id.viewPager);
        assertEquals("Home two days", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void dayDraggedByItsHandleWhileTheListScrollsOpensItself() {
        long programId = db.WRITE.createProgram("Split");
        for (int i = 0; i < 8; i++) { // more days than the screen shows, so a scroll binds rows
            ProgramDay day = new ProgramDay();
            day.setProgramId(programId);
            day.setName("Day " + i);
            day.setSortId((long) i);
            db.WRITE.replaceProgramDay(day);
        }
        // These extras open the page list on just this one program, as in the last test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
                .putExtra("groupPosition", 0).putExtra("childPosition", 0)
                .putExtra("pr_id", -1L).putExtra("pr_ids", new long[]{programId});
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class, intent).setup().get();
        ProgramItemFragment page = (ProgramItemFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.days_list);

        // The row of Day 1, the second day.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.rl_root_view).performLongClick(); // shows the drag handle
        // Lets the work posted by the long click run, so the handle is shown and laid out before
        // its position is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View handle = row.findViewById(R.id.imageDragCard);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // x and y are the handle's centre in the list's own coordinates, which touch events sent
        // to the list use: a 40 x 40 handle at window (900, 260) in a list at window (0, 100)
        // gives x = 920, y = 180.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Every event of the gesture shares this down time.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 8; i++) { // down on the handle, then 80 px down: day 1 and day 2 swap
            // Step i puts the finger at y + 10 i, from 0 to 80 px, idling 20 ms after each so the
            // drag can follow.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y + 10 * i, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Scrolls 70 px in mid-drag, so rows are rebound while the day is held; the drop must
        // still land.
        list.scrollBy(0, 70);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 80, 0));
        // A full second lets the drop settle and its save finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Day 2", db.READ.getProgramDayList(programId, false).get(1).getName());

        // The row now at position 1 must open with that position after the swap and scroll, not a
        // stale one.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_root_view).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("ch_pos", -1));
    }

    @Test
    public void dayIsCreatedRenamedReorderedOpenedAndDeleted() {
        long programId = db.WRITE.createProgram("Split");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
                .putExtra("groupPosition", 0).putExtra("childPosition", 0)
                .putExtra("pr_id", -1L).putExtra("pr_ids", new long[]{programId});
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class, intent).setup().get();

        // Each day is added through the add button's dialog and confirmed.
        for (String name : new String[]{"Push", "Pull"}) {
            activity.getFab().performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.getCustomView().findViewById(R.id.day_name)).setText(name);
            positive();
        }
        List<ProgramDay> days = db.READ.getProgramDayList(programId, false);
        assertEquals(2, days.size());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        ProgramItemFragment page = (ProgramItemFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Renames the first day, Push, to Chest through the page's edit dialog.
        page.editDay(days.get(0));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.day_name)).setText("Chest");
        positive();
        assertEquals("Chest", db.READ.getProgramDayById(days.get(0).getId()).getName());

        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.days_list);
        ((DaysRecyclerAdapter) list.getAdapter()).onItemMove(0, 1);
        list.getAdapter().notifyDataSetChanged(); // the drop rebinds the rows
        assertEquals("Pull", db.READ.getProgramDayList(programId, false).get(0).getName());

        // The list has no view holders until it is measured and laid out; 1000 x 1000 px leaves
        // room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_root_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingDayActivity.class.getName(), next.getComponent().getClassName());
        // tr_id carries the program id and ch_pos the tapped position.
        assertEquals(programId, next.getLongExtra("tr_id", 0));
        assertEquals(1, next.getIntExtra("ch_pos", -1));

        // Deletes Chest, read again so the entity carries its new name and order, and confirms the
        // dialog.
        page.removeDay(db.READ.getProgramDayById(days.get(0).getId()));
        positive();
        assertEquals(1, db.READ.getProgramDayList(programId, false).size());
        assertEquals(1, list.getAdapter().getItemCount());
        // The pager stays on the only program's page.
        assertEquals(0, pager.getCurrentItem());
    }
}
