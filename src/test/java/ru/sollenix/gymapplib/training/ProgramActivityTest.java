/*
 * Robolectric tests of ProgramActivity, which lists the user's programs in group 0 and the catalog
 * categories after it. setUp initializes the ImageLoader singleton at most once per process and
 * takes the shared DBHelper. Three helpers drive the screen. tapTool opens a row's tools popup and
 * taps an item by index. search types into the SearchView and polls until the adapter holds the
 * expected number of children. positive confirms the latest MaterialDialog. The tests cover
 * listing, search, search-thread cleanup, item intents, rename, delete, edit, pro gating of
 * catalog copies, and drawer navigation.
 */
package ru.sollenix.gymapplib.training;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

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

import java.time.Duration;
import java.util.Set;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.ProgramExpandableListAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.programcatalog.MockProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

    private DBHelper db;

    @Before
    public void setUp() {
        // The ImageLoader singleton outlives a single test, so it is initialized only if no
        // earlier test did it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        db = DBHelper.getInstance(AndroidApplication.getAppContext());
    }

    private static ProgramExpandableListAdapter adapter(Activity activity) {
        return (ProgramExpandableListAdapter) ((ExpandableListView) activity.findViewById(R.id.program_s_list)).getExpandableListAdapter();
    }

    /** Opens the tools popup of a row of the expanded group and taps its item. */
    private static void tapTool(Activity activity, int group, int child, int item) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.program_s_list);
        list.expandGroup(group);
        ShadowLooper.idleMainLooper();
        // getChildAt counts only the laid-out children, so the row's index is its flat position
        // minus the first visible position.
        View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)) - list.getFirstVisiblePosition());
        row.findViewById(R.id.imageMenuClick).performClick();
        // The popup just shown is the latest one, and item selects a child of its content view by
        // position.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the term in the search and waits until the list holds that many results. */
    private static void search(Activity activity, String term, int results) throws InterruptedException {
        ((android.support.v7.widget.SearchView) activity.findViewById(R.id.search_view)).setQuery(term, true);
        // Each round sleeps 20 ms and then advances the looper by 100 ms, for up to 250 rounds.
        // The loop stops as soon as the count matches; if it never matches, the caller's
        // assertions report it.
        for (int i = 0; i < 250 && adapter(activity).getChildren().size() != results; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void programsAreListedAndSearched() throws Exception {
        db.WRITE.createProgram("Morning routine");
        // The thread snapshot is taken before the screen exists, so threads it starts can be told
        // apart afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ProgramActivity> screen = Robolectric.buildActivity(ProgramActivity.class).setup();
        Activity activity = screen.get();
        ProgramExpandableListAdapter adapter = adapter(activity);
        // My programs (tag 0) come first, then the catalog categories with their programs.
        assertEquals(0L, (long) adapter.getGroup(0).getId());
        assertEquals("Morning routine", ((Program) adapter.getChild(0, 0)).getName());
        assertTrue(adapter.getGroupCount() > 1);
        assertTrue(adapter.getChild(1, 0) instanceof MockProgram);

        // The search "morning" matches "Morning routine" regardless of case and leaves exactly one
        // result.
        search(activity, "morning", 1);
        assertEquals(1, adapter.getChildren().size());
        assertEquals("Morning routine", ((Program) adapter.getChildren().get(0)).getName());

        // the search input check ends with the screen
        screen.pause().stop().destroy();
        // Every new thread named with "pool-" must end within 2 seconds after the screen is
        // destroyed.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void tappedProgramOpensWithItsGroupAndId() {
        db.WRITE.createProgram("Alpha");
        Activity activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.program_s_list);
        // Group 0 holds the user's "Alpha", and group 1 holds the first catalog program.
        for (int group = 0; group < 2; group++) {
            list.expandGroup(group);
            ShadowLooper.idleMainLooper();
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The guide build's adapter shifts group positions; this list has My programs at 0.
            assertEquals(group, next.getIntExtra("groupPosition", -1));
            // A user program is sent with pr_id -1, and a catalog program with its catalog id.
            assertEquals(group == 0 ? -1L : ((MockProgram) adapter(activity).getChild(1, 0)).getId(), next.getLongExtra("pr_id", 0));
        }
    }

    @Test
    public void searchedProgramsPageWithoutALockedCategorysProgram() throws Exception {
        Activity activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        // "full body" is expected to find three programs.
        search(activity, "full body", 3);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.program_s_list);
        list.expandGroup(0);
        ShadowLooper.idleMainLooper();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();

        // Strength 5x5 is found too, but its category is blocked and it was never unlocked.
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, next).setup().get();
        android.support.v4.view.PagerAdapter pages = ((android.support.v4.view.ViewPager) training.findViewById(R.id.viewPager)).getAdapter();
        // Only two pages open, one per open program found.
        assertEquals(2, pages.getCount());
        assertEquals("Full body start", pages.getPageTitle(0));
        assertEquals("Home two days", pages.getPageTitle(1));
    }

    @Test
    public void programIsRenamedAndDeleted() {
        long id = db.WRITE.createProgram("Alpha");
        Activity activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();

        tapTool(activity, 0, 0, 0); // rename
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("Beta");
        positive();
        // The rename reaches both the database and the adapter's row.
        assertEquals("Beta", db.READ.getProgramById(id).getName());
        assertEquals("Beta", ((Program) adapter(activity).getChild(0, 0)).getName());

        tapTool(activity, 0, 0, 2); // delete
        positive();
        // Deleting empties both the database and group 0 of the list.
        assertTrue(db.READ.getProgramList().isEmpty());
        assertEquals(0, adapter(activity).getChildrenCount(0));
    }

    @Test
    public void editOpensTheWizardForTheProgram() {
        long id = db.WRITE.createProgram("Alpha");
        Activity activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        tapTool(activity, 0, 0, 1); // edit
        // The edit item starts the program wizard with the program id in the "launched for edit
        // program" extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ru.sollenix.gymapplib.program.wizard.ui.AddProgramWizardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("launched for edit program", 0));
    }

    @Test
    public void copyingACatalogProgramNeedsPro() {
        Activity activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        // The lite edition is not pro: "edit" of a catalog program offers pro instead of copying.
        tapTool(activity, 1, 0, 0);
        // Nothing is copied into the user's programs, and a fragment with an empty tag is shown
        // instead.
        assertFalse(AndroidApplication.getInstance().isProVersion());
        assertTrue(db.READ.getProgramList().isEmpty());
        assertNotNull(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void eachDrawerRowStartsItsScreen() {
        ActivityController<ProgramActivity> controller = Robolectric.buildActivity(ProgramActivity.class).setup();
        Activity activity = controller.get();
        // rows and screens are paired by index: each row must start the class name at the same
        // position.
        int[] rows = {R.id.llExercises, R.id.llCalender, R.id.llGraphs, R.id.llBodyMeasurements, R.id.llFood, R.id.llSettings};
        String[] screens = {"ru.sollenix.guide.main.MainActivity", "ru.sollenix.gymapplib.main.CalendarMainActivity",
                "ru.sollenix.gymapplib.main.GraphMainActivity", "ru.sollenix.gymapplib.main.BodyParamsActivity",
                "ru.sollenix.gymapplib.main.SportFoodActivity", "ru.sollenix.gymapplib.settings.SettingsActivity"};
        // Starts from earlier in setup are cleared, so each check sees only the start caused by
        // its own click.
        shadowOf(activity).clearNextStartedActivities();
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // Idling 200 ms of looper time runs tasks posted up to that far ahead before the
            // started intent is read.
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(screens[i], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Training is this screen: the row only closes the drawer.
        activity.findViewById(R.id.llTraining).performClick();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // No activity is started for the Training row.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
