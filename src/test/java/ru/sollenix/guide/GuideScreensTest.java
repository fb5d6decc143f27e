/*
 * Drives the guide app's real activities and fragments under Robolectric. The tests cover these
 * paths: splash handing over to the three-tab main screen, the hub's tabs and launch counter, the
 * exercise catalog list, creating, renaming and deleting a program through its dialogs, a locked
 * program that gets no video reward, the one-rep-max calculator, and a language change that
 * restarts the app. The helpers at the bottom find fragments, press a dialog's positive button and
 * drain the main looper, look up programs by name, and read or write private fields by reflection.
 * All checks go through the application's DBHelper singleton and its preferences.
 */
package ru.sollenix.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;

import ru.sollenix.guide.main.MainActivity;
import ru.sollenix.guide.main.ProgramPageFragment;
import ru.sollenix.guide.util.SettingService;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.dialog.EditDialog;
import ru.sollenix.gymapplib.main.ExercisePageFragment;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;
import ru.sollenix.gymguide.R;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    /**
     * The Robolectric application, used as the context for the database singleton and for the
     * preference reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startReachesMainActivityWithThreeTabs() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Splash starts MainActivity asynchronously, so the loop drains the main looper and sleeps
        // 20 ms at a time, up to 500 rounds (about 10 s), until a started activity shows up.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is launched from the captured intent so that it receives whatever extras
        // splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Exercises", tabs.getTabAt(0).getText());
        assertEquals("Programs", tabs.getTabAt(1).getText());
        assertEquals("Calculators", tabs.getTabAt(2).getText());
    }

    @Test
    public void guideHubShowsItsTabsCountsStartsAndOpensSettings() {
        SuperMainActivity hub = Robolectric.buildActivity(SuperMainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) hub.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Exercises", tabs.getTabAt(0).getText());
        assertEquals("Calculators", tabs.getTabAt(1).getText());
        // A second hub launch; the assertion expects each setup to add one to START_COUNT,
        // starting from an empty store, giving 2.
        Robolectric.buildActivity(SuperMainActivity.class).setup();
        assertEquals(Long.valueOf(2), DBHelper.getInstance(app).CFG.get(SettingName.START_COUNT, 0L));

        // clickMenuItem calls the hub's menu handling directly; the settings item must start
        // SettingsActivity.
        shadowOf(hub).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exerciseTabListsTheSeededGroups() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExercisePageFragment page = fragment(main, ExercisePageFragment.class);
        ExpandableListView list = (ExpandableListView) page.getView().findViewById(ru.sollenix.gymapplib.R.id.exercise_list);
        // The expected count comes from the database catalog list, so the adapter must show one
        // group per catalog row.
        int groups = DBHelper.getInstance(app).READ.getCatalogList().size();
        assertTrue(groups > 0);
        assertEquals(groups, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.getExpandableListAdapter().getChildrenCount(0) > 0);

        // an exercise whose image has no bundled drawable gets its picture from the image server
        Exercise first = (Exercise) list.getExpandableListAdapter().getChild(0, 0);
        // The value is written straight through SQL, so the adapter only sees the new image name
        // when it rebinds the row after the group expands.
        DBHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE exercises SET TECHNIQUE_2 = ? WHERE ID = ?",
                new Object[]{"ex999", first.getId()});
        list.expandGroup(0);
        // Measuring and laying out by hand creates the child views; child 1 is the first exercise
        // because index 0 is the group header.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ImageView icon = (ImageView) list.getChildAt(1).findViewById(ru.sollenix.gymapplib.R.id.icon);
        // startsWith is used because the loader's key for a view carries a size suffix after the
        // URI.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(icon).startsWith("http://images.example/img/origs/ex999.jpg"));
    }

    @Test
    public void myProgramIsCreatedRenamedAndDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgramPageFragment page = fragment(main, ProgramPageFragment.class);
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        DBHelper db = DBHelper.getInstance(app);

        // The dialogs are private fields of the page, reached through field; show takes the
        // prefilled text and the keyboard manager.
        EditDialog create = (EditDialog) field(page, "createInputTextDialog");
        create.show("", imm);
        clickPositive((MaterialDialog) ShadowDialog.getLatestDialog());
        // An empty name must be refused, so no program with an empty name exists afterwards.
        assertNull(find(db, ""));
        create.show("Push day", imm);
        clickPositive((MaterialDialog) ShadowDialog.getLatestDialog());
        Program created = find(db, "Push day");
        assertNotNull(created);
        // the same name again is refused
        int count = db.READ.getProgramList().size();
        // This name differs from the stored one only in case and a trailing blank, which the name
        // check still counts as equal, so the count must stay the same and the input must carry an
        // error.
        create.show("push day ", imm);
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        clickPositive(refused);
        assertEquals(count, db.READ.getProgramList().size());
        assertNotNull(refused.getInputEditText().getError());

        // The rename and delete dialogs act on the program whose id is in cur_pr_tr_id, so it is
        // set to the created program first.
        setField(page, "cur_pr_tr_id", created.getId());
        ((EditDialog) field(page, "renameTrainingDialog")).show("Push day", imm);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The prefilled text is replaced before confirming, so the stored name must follow what
        // was typed.
        rename.getInputEditText().setText("Pull day");
        clickPositive(rename);
        assertEquals("Pull day", db.READ.getProgramById(created.getId()).getLocalisedName());

        MaterialDialog delete = (MaterialDialog) field(page, "deleteTrainingDialog");
        delete.show();
        clickPositive(delete);
        assertNull(find(db, "Pull day"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedProgramStaysLockedWhenTheVideoGivesNoReward() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgramPageFragment page = fragment(main, ProgramPageFragment.class);
        ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.program_s_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int group = 0;
        // Walks the catalog groups until it finds one whose ProgramCategory, named by the
        // MockProgramTag id, is blocked.
        while (!ProgramCategory.valueOf(((MockProgramTag) adapter.getGroup(group)).getId()).getBlock()) {
            group++;
        }
        MockProgram locked = (MockProgram) adapter.getChild(group, 0);
        list.expandGroup(group);
        // Taps that group's first child at its flat position, which must open the dialog read
        // next.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // After the negative button, draining the looper lets the ad callbacks run. The expected
        // outcome is the load-failure toast, no started activity and the program still locked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.e_failed_to_load_rewarded_video_ad), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(SettingService.getInstance().isProgramUnlockedById(locked.getId()));
    }

    @Test
    public void calculatorGivesTheOneRepMaxAndRefusesEmptyInput() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CalcMainFragment calc = CalcMainFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, calc).commitNow();
        TextView result = (TextView) calc.getView().findViewById(R.id.calc_result);

        // With both fields empty, the result must stay blank and a toast must ask for weight and
        // reps.
        calc.getView().findViewById(R.id.calc_button).performClick();
        assertEquals("", result.getText().toString());
        assertEquals(app.getString(R.string.calc_enter_weight_and_reps), ShadowToast.getTextOfLatestToast());

        ((EditText) calc.getView().findViewById(R.id.calc_weight)).setText("100");
        ((EditText) calc.getView().findViewById(R.id.calc_reps)).setText("10");
        calc.getView().findViewById(R.id.calc_button).performClick();
        // 100 kg for 10 reps: 100 × (1 + 10/30) = 133.33…, shown with one decimal.
        assertEquals("One-repetition maximum: 133.3 kg", result.getText().toString());

        // This is the package-named preference that MeasureFormatter reads before the settings
        // list. After switching it to lb, only the unit changes and the number stays 133.3.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("measurementPrefKey", "lb").commit();
        calc.getView().findViewById(R.id.calc_button).performClick();
        assertEquals("One-repetition maximum: 133.3 lb", result.getText().toString());
    }

    @Test
    public void changingTheLanguageRestartsThroughSplash() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference lang = (ListPreference) settings.findPreference("lang");
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left open so that nothing else is blocked; only checkExit throws,
        // which turns the app's process exit on a language change into an exception the test can
        // catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try {
            lang.getOnPreferenceChangeListener().onPreferenceChange(lang, "ru");
        } catch (SecurityException e) {
            exited = true;
        } finally {
            // Restored in finally so that later tests run with the previous manager.
            System.setSecurityManager(previous);
        }
        assertTrue(exited);
        assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(app).getString("lang", null));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart is scheduled as an alarm whose PendingIntent must target SplashActivity with
        // the extra NEXT set to SETTINGS.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("SETTINGS", restart.getStringExtra("NEXT"));
        assertFalse(settings.findPreference("go_pro") == null);
    }

    /**
     * Returns the first attached support fragment of the given type, and fails the test when there
     * is none.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Idling the main looper after the click lets whatever the button posted finish before the
     * asserts run.
     */
    private static void clickPositive(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exact, case-sensitive match on the localised name; returns null when no program has it.
     */
    private static Program find(DBHelper db, String name) {
        for (Program p : db.READ.getProgramList()) {
            if (name.equals(p.getLocalisedName())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Only fields declared by the runtime class itself are found; a field declared in a superclass
     * is not.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
