/*
 * Shows the user's own training programs and the built-in catalog programs in one expandable list,
 * grouped by category, with a search box that filters both. onCreate builds the views, dialogs and
 * quick-action menus once, and onResume rebuilds the list through refreshPrograms and
 * prepareListData. Search input is debounced: onQueryTextChange stamps a time, a background ticker
 * calls search after a pause, and search runs a SearchTask that rebuilds the groups off the UI
 * thread. The tools menus record the tapped program's id in cur_pr_tr_id, which the rename,
 * delete, edit and copy actions then read. Catalog programs can be copied into the user's
 * database, with their image, tags, days and exercises.
 */
package ru.sollenix.gymapplib.training;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melnykov.fab.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.customview.itemadapter.ProgramExpandableListAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.item.ItemClickEventsProvider;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.program.DaysPerWeek;
import ru.sollenix.gymapplib.db.entity.program.MainGoalTag;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.db.entity.program.TargetGender;
import ru.sollenix.gymapplib.db.entity.program.TrainingLevel;
import ru.sollenix.gymapplib.db.entity.program.WorkoutType;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.main.AbstractNavigableActivity;
import ru.sollenix.guide.main.NavigationDrawerActivityLogic;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.program.wizard.ui.AddProgramWizardActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.MockProgramToTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;
import ru.sollenix.gymapplib.programcatalog.ProgramUtils;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.CommonUtils;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;
import ru.sollenix.gymapplib.utils.QuickActionFactory;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;

/**
 * Implements ItemClickEventsProvider so the list adapter can install its long-click and
 * child-click listeners on this activity's ExpandableListView. It also receives SearchView query
 * events.
 */
public class ProgramActivity extends AbstractNavigableActivity implements SearchView.OnQueryTextListener, ItemClickEventsProvider {
   
    private final String TAG = ProgramActivity.class.getSimpleName();
    private ExpandableListView expListView;
    private QuickAction trainingActionTools;
    private QuickAction trainingMockActionTools;
    private EditDialog createInputTextDialog;
    private EditDialog renameTrainingDialog;
    private MaterialDialog deleteTrainingDialog;
    private MaterialDialog createCopyTrDialog;
    /**
     * Index of the expanded group, or -1 when none is expanded. It is static, so it outlives a
     * single instance of the activity and lets onResume re-expand the same group. The group
     * listeners and applySearchFilter reset or set it.
     */
    private static int groupPosition = -1;
    /**
     * Passed to startActivityForResult for both the add wizard and the edit wizard.
     * onActivityResult does nothing with it, because onResume already rebuilds the list when the
     * wizard returns.
     */
    private static final int ADD_PROGRAM_REQUEST_CODE = 1;
    private FloatingActionButton fab;
    private SharedPreferences prefs;

    /**
     * Id of the program whose tools button was tapped last. For user programs it is a database id,
     * and for catalog programs it is a catalog id. The rename, delete, edit and copy handlers all
     * read it at click time, not when the dialog is built.
     */
    private long cur_pr_tr_id;
    private ProgramExpandableListAdapter listAdapter;
    
    /**
     * Action ids for the quick-action menus. They are matched in the onItemClick switches, so each
     * must be unique within a menu.
     */
    private static final int ID_RENAME_TRAINING = 2;
    private static final int ID_DELETE_TRAINING = 4;
    private static final int ID_EDIT_TRAINING = 6;

    private Toolbar toolbar;
    private ProgressBar searchLoader;
    private SearchView searchView;
    private NavigationDrawerActivityLogic navigationDrawerActivityLogic;

    /**
     * Static so switchStartDirection can choose the slide direction before the next instance is
     * created. onCreate reads it.
     */
    private static AbstractAnimateTransitionActivity.AnimateDirection startDirection = AbstractAnimateTransitionActivity.AnimateDirection.LEFT_DIRECTION;

    public static final void switchStartDirection(final AbstractAnimateTransitionActivity.AnimateDirection dir) {
        startDirection = dir;
    }

    private AdsController adsController = null;
    private Tracker mTracker;

   @Override
   protected void onCreate(Bundle savedInstanceState) {

        // The start direction and its opposite end direction are set before super.onCreate, so
        // they are already in place when the base activity's creation runs.
        setStartDirection(startDirection);
        setEndDirection(startDirection.opposite());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.program_list);
        expListView = (ExpandableListView)findViewById(R.id.program_s_list);

       DisplayMetrics dm = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(dm);
       // Width in physical pixels, used to pin the group indicator near the right edge.
       int width = dm.widthPixels;

       // Before API 18 only setIndicatorBounds exists, and from API 18 the layout-direction-aware
       // relative variant is used. Example: width 1080 at density 3.0 gives bounds 1080-150=930 to
       // 1080-30=1050.
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
           expListView.setIndicatorBounds(width - getPixelsFromDips(50), width - getPixelsFromDips(10));
       else
           expListView.setIndicatorBoundsRelative(width - getPixelsFromDips(50), width - getPixelsFromDips(10));

        toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView)findViewById(R.id.search_view);

        // The search view is optional in the layout, so the listener is only attached when the
        // view is present.
        if (searchView != null) {
            searchView.setIconified(true);
            searchView.setOnQueryTextListener(this);
            searchView.clearFocus();
        }

        searchLoader = (ProgressBar)findViewById(R.id.search_loader);

        // Starts the search once the input has been idle for a while
        searchInputSheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The stamp is taken and zeroed atomically, and 0 means no pending input. Example:
                // a key at t=1000 and a tick at t=1200 give an age of 200 ms, so the stamp is put
                // back. The tick at t=1800 gives an age of 800 ms, which is over 600, so search
                // runs once and the stamp stays 0. search touches views, so it is posted to the UI
                // thread.
                long last = lastSearchInput.getAndSet(0);

                if (last != 0 && (System.currentTimeMillis() - last) > 600L) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search();
                        }
                    });
                } else if (last != 0) {
                    lastSearchInput.set(last);
                }
            }
        }, 600L, 600L, TimeUnit.MILLISECONDS);

        fab = (FloatingActionButton)findViewById(R.id.fab);
        // Private preferences file, used here only for the FIRST_RUN flag checked in onResume.
        prefs = getSharedPreferences("ru.sollenix.gymapplib", MODE_PRIVATE);

        final DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, drawerLayout, toolbar);

        final LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        // Dialogs and menus are built once here and reused. Their handlers look up the current
        // program through cur_pr_tr_id when clicked.
        createCreateTrDialog();
        createDeletionDialog();
        createRenameTrDialog();
        createTrainingTools();
        createMockTrainingTools();

       // Obtain the shared Tracker instance.
       AndroidApplication application = (AndroidApplication) getApplication();
       mTracker = application.getDefaultTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buy_menu, menu);
        // In the pro version the disable-ads entry is hidden, because there is nothing to buy.
        if (AndroidApplication.getInstance().isProVersion())
            menu.findItem(R.id.action_disable_ads).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed: the method returns true whether or not the id matched.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_disable_ads) {
            // Offers the pro upgrade. Confirming opens the market page that matches the build: the
            // guide variant or the app variant.
            AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(final Map<String, Object> params) {
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        new GuideProMarketPage().open(ProgramActivity.this);
                    } else {
                        new AppProMarketPage().open(ProgramActivity.this);
                    }
                }
            }).show(getSupportFragmentManager(), "");

        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adsController != null) {
            adsController.onPause();
        }

        // Zero animation resources turn off the transition animation for this pause.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // The search input check ends with the screen, so no thread keeps the activity.
        searchInputSheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, using the current search term, so programs created,
        // renamed or edited in other screens appear here. This also covers returning from the add
        // or edit wizard.
        refreshPrograms();

        if (adsController != null) {
            adsController.onResume();
        }

        // On the very first run the drawer is opened after a delay, and the flag is written
        // synchronously with commit so it is not shown again.
        if (prefs.getBoolean("FIRST_RUN", true)) {
            openDrawerWithDelay();
            prefs.edit().putBoolean("FIRST_RUN", false).commit();
        }

        final LinearLayout ll = (LinearLayout)findViewById(R.id.llTraining);
        navigationDrawerActivityLogic.setFocusable(ll);

        // Re-expands the group that was open before. applySearchFilter clears the index when a
        // group disappears, so no stale index is expanded.
        if (groupPosition != -1)
            expListView.expandGroup(groupPosition);

        // Set screen name.
        if (mTracker != null) {
            // The screen name sent to the analytics tracker is the class name with a fixed prefix.
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        navigationDrawerActivityLogic.drawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
    }

    /*
    * Preparing the list data
    */
   private Map<MockProgramTag, List<?>> prepareListData(final String partOfValue) {
       // Builds one entry per displayed group. The My programs group uses a synthetic tag with id
       // 0 and maps to the database program list. Each catalog category maps to its catalog
       // programs. The map is a HashMap, so its key order is not fixed.
       Log.d("ROTATE_PROBLEM", "prepareListData");

        // Adding child data
        Map<MockProgramTag, List<?>> listDataChild = Maps.newHashMap();

        for (ProgramCategory category : ProgramCategory.values()) {
            // The id 0 tag marks the user group. The click callback checks for id 0 to send pr_id
            // -1 instead of a catalog id.
            if (category == ProgramCategory.MY_PROGRAM) {
                MockProgramTag mockProgramTag = new MockProgramTag();
                mockProgramTag.setId(0l);
                mockProgramTag.setName("my_program");
                listDataChild.put(mockProgramTag,
                        DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramList());
            } else for (MockProgramTag mockProgramTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramTagList()) {
                // A category is shown under its type-1 catalog tag whose id equals the category's
                // first tag id. Program ids linked to any of the category's tag ids are then
                // gathered. Example: tag ids [10, 11] and links 10→A, 11→B, 12→C give childsIds
                // [A, B].
                if (mockProgramTag.getTypeId() == 1 && category.getProgramTagIds().get(0).equals(mockProgramTag.getId())) {
                    List<Long> childsIds = Lists.newArrayList();
                    for (Long id : category.getProgramTagIds()) {
                        for (MockProgramToTag mockProgramToTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramToTagList()) {
                            if (id.equals(mockProgramToTag.getTagId())) {
                                childsIds.add(mockProgramToTag.getProgramId());
                            }
                        }
                    }
                    List<MockProgram> childPrograms = Lists.newArrayList();
                    // Walking the catalog program list, rather than childsIds, keeps catalog
                    // order. Each program appears at most once per group, even when it is linked
                    // by several of the category's tags.
                    for (MockProgram program : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramList()) {
                        if (childsIds.contains(program.getId())) {
                            childPrograms.add(program);
                        }
                    }
                    listDataChild.put(mockProgramTag, childPrograms);
                }
            }
        }

        // A null or empty term leaves every group unfiltered.
        if (partOfValue != null && !partOfValue.isEmpty())
            applySearchFilter(partOfValue, listDataChild);

        return listDataChild;
    }

    /**
     * Filters each group's list in place: items that match neither by name nor by tag are removed.
     * Groups left empty are dropped. Empty groups are collected first and removed after the loop,
     * because removing keys while iterating keySet would throw ConcurrentModificationException.
     */
    private final void applySearchFilter(final String partOfValue, final Map<MockProgramTag, List<?>> listDataChild) {
        final MockProgramObject progObj = CatalogProgramFactory.getInstance().fetchMockProgramObject();
        final List<MockProgramTag> tagsFiltered = Lists.newArrayList();

        for (MockProgramTag tag : listDataChild.keySet()) {
            final List<Object> progFiltered = Lists.newArrayList();

            for (Object o : listDataChild.get(tag)) {
                if (!filterByProgram(o, partOfValue) &&
                        !filterByTag(o, partOfValue, progObj)) { progFiltered.add(o); }
            }

            // removeAll relies on equals, so it drops every list element equal to a non-matching
            // item.
            listDataChild.get(tag).removeAll(progFiltered);

            if (listDataChild.get(tag).size() <= 0) {
                tagsFiltered.add(tag);
                // Group indexes shift once a group is dropped, so the remembered expanded group is
                // cleared rather than re-expanding the wrong one.
                groupPosition = -1;
            }
        }

        for (MockProgramTag tag : tagsFiltered) { listDataChild.remove(tag); }
    }

    /**
     * Returns true when a catalog program has a descriptive tag, of type id above 1, whose
     * localized display name contains the term, ignoring case. Type 1 tags only form the list
     * groups and are not searched.
     */
    private final boolean filterByTag(final Object program, final String partOfValue, final MockProgramObject progObj) {
        final List<MockProgramToTag> mockProgramToTagList = Lists.newArrayList();
        long progid;

        // Only a catalog program's id is looked up in the catalog program-to-tag links: a user
        // program's id is a database id, and its tags are matched by filterByProgram.
        if (program instanceof MockProgram)
            progid = ((MockProgram) program).getId();
        else {
            progid = -1;
        }

        // Ids of 0 or below never match by tag, and neither does any object but a catalog program.
        if (progid > 0) {
            // First the program's links are collected, then the tags those links point to.
            for (MockProgramToTag mockProgramToTag : progObj.getMockProgramToTagList()) {
                if (mockProgramToTag.getProgramId().longValue() == progid) {
                    mockProgramToTagList.add(mockProgramToTag);
                }
            }

            final List<MockProgramTag> mockProgramTagList = Lists.newArrayList();

            for (MockProgramToTag mockProgramToTag : mockProgramToTagList) {
                for (MockProgramTag tag : progObj.getMockProgramTagList()) {
                    if (tag.getId().longValue() == mockProgramToTag.getTagId().longValue() && tag.getTypeId().intValue() > 1) { mockProgramTagList.add(tag); }
                }
            }

            for (int i = 0; i < mockProgramTagList.size(); i++) {
                final MockProgramTag programTag = mockProgramTagList.get(i);
                // The display name comes from a string resource chosen by tag id. Example: a tag
                // whose display name contains "Mass" matches the term "mass".
                String tagName = getResources().getString(ProgramUtils.toPrettyTagNameId(programTag.getId().intValue()));
                Log.d("ProgramActivity.filterByTag", String.format("tagName: %s partOfValue: %s", tagName, partOfValue));

                if (tagName != null && StringUtils.containsIgnoreCase(tagName, partOfValue))
                    return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Catalog programs match on their name only. User programs match if any of the five tag-table
     * values has a localized string containing the term. Otherwise they fall back to name, preset
     * name or localised name. Objects of any other type never match. All comparisons ignore case.
     */
    private final boolean filterByProgram(final Object program, final String partOfValue) {
        boolean found = false;

        if (program instanceof MockProgram) {
            Log.d("ProgramActivity.filterProgram", String.format("mock prog name: %s partOfValue: %s", ((MockProgram) program).getName(), partOfValue));

            found = ((MockProgram) program).getName() != null &&
                    StringUtils.containsIgnoreCase(((MockProgram) program).getName(), partOfValue);
        } else if (program instanceof Program) {
            Log.d("ProgramActivity.filterProgram", String.format("prog name: %s partOfValue: %s", ((Program) program).getName(), partOfValue));

            final TagTable tagTable = ((Program) program).getTagTable();

            // The ternary is an OR of two cases: the tag-table check is tried first, and the name
            // fields only when no tag matched or the tag table is null.
            found = (tagTable != null &&
                    (
                            (tagTable.getTargetGender() != null &&
                                    StringUtils.containsIgnoreCase(getString(tagTable.getTargetGender().getStringResId()), partOfValue))
                                    ||
                                    (tagTable.getMainGoalTag() != null &&
                                            StringUtils.containsIgnoreCase(getString(tagTable.getMainGoalTag().getStringResId()), partOfValue))
                                    ||
                                    (tagTable.getDaysPerWeek() != null &&
                                            StringUtils.containsIgnoreCase(getString(tagTable.getDaysPerWeek().getStringResId()), partOfValue))
                                    ||
                                    (tagTable.getTrainingLevel() != null &&
                                            StringUtils.containsIgnoreCase(getString(tagTable.getTrainingLevel().getStringResId()), partOfValue))
                                    ||
                                    (tagTable.getWorkoutType() != null &&
                                            StringUtils.containsIgnoreCase(getString(tagTable.getWorkoutType().getStringResId()), partOfValue))
                    )
            ) ? true :
                    (
                            ((Program) program).getName() != null &&
                                    StringUtils.containsIgnoreCase(((Program) program).getName(), partOfValue)
                                    ||
                                    ((Program) program).getPresetName() != null &&
                                            StringUtils.containsIgnoreCase(((Program) program).getPresetName(), partOfValue)
                                    ||
                                    ((Program) program).getLocalisedName() != null &&
                                            StringUtils.containsIgnoreCase(((Program) program).getLocalisedName(), partOfValue)

                    );
        }

        return found;
    }

    /**
     * Installs the adapter callbacks. It is called once, when the adapter is first created, so the
     * callbacks are not stacked on each refresh.
     */
    private void setListeners(){
        listAdapter.setChildInfoReturnCallback(new ProgramExpandableListAdapter.ChildInfoReturnCallback() {

            @Override
            public void callIntent(final List<?> programList, final Object childProgram,
                                   final int shiftedGroupPosition, final int childPosition,
                                   final boolean isBlocked, final String tagName, final boolean isMock) {
               // The adapter adds one to the group position in the guide build, whose program tab
               // has no My programs group; this list has that group, so the shift is taken back.
               final int groupPosition = AndroidApplication.getInstance().isGymGuide() ? shiftedGroupPosition - 1 : shiftedGroupPosition;
               // Blocked children open only in the pro version. Other users get the upgrade dialog
               // instead of the training screen.
               boolean isPro = AndroidApplication.getInstance().isProVersion();

               if (isBlocked && !isPro) {
                   AboutProDialog.newInstance(new MapPositiveClickListener() {
                       @Override
                       public void positiveClick(final Map<String, Object> params) {
                           if (AndroidApplication.getInstance().isGymGuide()) {
                               new GuideProMarketPage().open(ProgramActivity.this);
                           } else {
                               new AppProMarketPage().open(ProgramActivity.this);
                           }
                       }
                   }).show(getSupportFragmentManager(), "");

               } else {
                   // The tools popup is dismissed before leaving, so it does not stay attached to
                   // a view of the paused screen.
                   trainingActionTools.dismiss();
                   Intent intent = new Intent(ProgramActivity.this, TrainingActivity.class);
                   intent.putExtra("groupPosition", groupPosition);
                   intent.putExtra("childPosition", childPosition);

                   final String term = searchLastTerm.get();
                   Log.d("ProgramActivity.setListeners.setChildInfoReturnCallback", String.format("term: %s", term));

                   final List<Object> programs = Lists.newArrayList();

                   // Without a search term, the group's own list is passed on. While searching,
                   // the adapter's current children are used instead, so the ids sent match what
                   // is on screen.
                   if (term == null || term.isEmpty())
                       programs.addAll(programList);
                   else
                       programs.addAll(listAdapter.getChildren());

                   // The user group, the one with tag id 0, sends pr_id -1. Other groups send the
                   // id of the tapped child.
                   if (listAdapter.getGroup(groupPosition).getId() == 0) {
                       intent.putExtra("pr_id", -1L);
                   }
                   else {
                       intent.putExtra("pr_id", CommonUtils.getProgId(listAdapter.getChild(groupPosition, childPosition)));
                   }
                   final long[] ids = new long[programs.size()];

                   // The ids keep list order, so the training screen receives the same sequence as
                   // childPosition indexes.
                   for (int i = 0; i < programs.size(); i++)
                       ids[i] = CommonUtils.getProgId(programs.get(i));

                   intent.putExtra("pr_ids", ids);
                   startActivity(intent);

                   // When the activity was launched with requestCode 10 in its extras, the extras
                   // are cleared and the activity finishes after the training screen opens.
                   if(getIntent().hasExtra("requestCode")
                           && (getIntent().getExtras().getInt("requestCode") == 10)) {
                       getIntent().getExtras().clear();
                       finish();
                   }
               }
            }
        });

        listAdapter.setToolsClickListener(
                new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(final Map<String, Object> params) {
                        final View v = (View) params.get("tools_view");

                        // A "mock" key marks a catalog program: its menu offers only edit, which
                        // starts a copy. Otherwise the user-program menu with rename, edit and
                        // delete opens. Both menus record the program's id for the action that
                        // follows.
                        if (params.containsKey("mock")) {
                            trainingMockActionTools.show(v);
                            final MockProgram pr = (MockProgram) params.get("program_day");
                            cur_pr_tr_id = pr.getId();
                        } else {
                            trainingActionTools.show(v);
                            final Program program = (Program) params.get("program_day");
                            cur_pr_tr_id = program.getId();
                        }
                    }
                }
        );
    }

    @SuppressWarnings("deprecation")
	public void setExpandableListView(final List<MockProgramTag> listDataHeader, final Map<MockProgramTag, List<?>> listDataChild) {
        // The first call creates the adapter, installs the listeners and wires the add button.
        // Later calls reuse the adapter: they clear it and refill it from the map, and
        // listDataHeader is used only on the first call.
        if (listAdapter == null) {
            listAdapter = new ProgramExpandableListAdapter(this, listDataHeader, listDataChild, this);
            expListView.setAdapter(listAdapter);
            // Listview Group expanded listener
            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // The parameter shadows the static field, so the class name is needed to write
                    // the field.
                    ProgramActivity.groupPosition = groupPosition;
                }
            });
            expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    ProgramActivity.groupPosition = -1;
                }
            });

            fab.attachToListView(expListView);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProgramActivity.this, AddProgramWizardActivity.class);

                    // Opens the add wizard. The new program shows up when onResume refreshes the
                    // list.
                    ProgramActivity.this.startActivityForResult(intent, ProgramActivity.ADD_PROGRAM_REQUEST_CODE);
                }
            });

            setListeners();
        } else {
            listAdapter.clear();
            listAdapter.addAll(listDataChild);
            listAdapter.notifyDataSetChanged();
        }

        // Tells the adapter whether a non-empty term is active, so it can present filtered results
        // differently.
        listAdapter.setSearch(expListView, (searchLastTerm.get() != null && !searchLastTerm.get().isEmpty()));
     }

    @Override
    public void setAdapterViewLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        expListView.setOnItemLongClickListener(listener);
    }

    @Override
    public void setExpandableChildClickListener(final ExpandableListView.OnChildClickListener listener) {
        expListView.setOnChildClickListener(listener);
    }

    /**
     * Multiplies by the display density and truncates. Example: 50 dips at density 2.0 gives 100
     * px, and 10 dips at 1.33 gives 13 px.
     */
    private int getPixelsFromDips(int dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale);
    }

    private final void createRenameTrDialog()
   {
        final String title = getResources().getString(R.string.rename_routine);
        final String positiveButton = getResources().getString(R.string.rename_1);
        final String negativeButton = getResources().getString(R.string.cancel_1);
        // The rename is written only when the text differs from the current localised name. A sync
        // is then queued and the list refreshed. The confirmation toast shows in both cases.
        final DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String text) {
                Program program = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id);
                if(text != null && !text.equals(program.getLocalisedName()))
                {
                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameProgram(cur_pr_tr_id, text);
                    AndroidApplication.getInstance().delayedSync();
                    refreshPrograms();
                }
                Toast.makeText(ProgramActivity.this, R.string.training_is_successfully_renamed, Toast.LENGTH_SHORT).show();
                renameTrainingDialog.cancel();
            }

            @Override
            public void onNegativeClick() {
                renameTrainingDialog.cancel();
            }
        };

        // Input goes through a TrainingExistValidator that wraps an EmptyStringValidator before
        // the positive click runs.
        renameTrainingDialog = DialogProvider.createInputTextDialog(this, title, positiveButton, negativeButton, new TrainingExistValidator(new EmptyStringValidator()), listener);
   }

    private final void createDeletionDialog(){
        final String title = getResources().getString(R.string.delete_program);
        final String cancelButton = getResources().getString(R.string.cancel_1);
        final String btnDel = getResources().getString(R.string.delete_2);
        // The message is left null here. The delete menu action fills it with the program name
        // before each show.
        deleteTrainingDialog = DialogProvider.createSimpleDialog(this, title, null, btnDel, cancelButton, new DialogProvider.SimpleDialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Deletes the program recorded when the tools menu opened, queues a sync and
                // rebuilds the list. It then expands the first group.
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgram(cur_pr_tr_id);
                AndroidApplication.getInstance().delayedSync();
                refreshPrograms();
                Toast.makeText(ProgramActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                expListView.expandGroup(0);
            }

            @Override
            public void onNegativeClick() {
                deleteTrainingDialog.cancel();
            }
        });
    }

    /**
     * Rebuilds all groups on the calling thread, applying the current search term when one is
     * stored. The header list is taken from the map's keys.
     */
    private void refreshPrograms() {
        final Map<MockProgramTag, List<?>> listDataChild = prepareListData(searchLastTerm.get());
        final List<MockProgramTag> listDataHeader = Lists.newArrayList();
        listDataHeader.addAll(listDataChild.keySet());
        setExpandableListView(listDataHeader, listDataChild);
    }

    private final void createTrainingTools(){
       final ActionItem renameItem = new ActionItem(ID_RENAME_TRAINING, getResources().getString(R.string.rename));
       final ActionItem editItem = new ActionItem(ID_EDIT_TRAINING, getResources().getString(R.string.edit));
       final ActionItem deleteItem = new ActionItem(ID_DELETE_TRAINING, getResources().getString(R.string.delete_1));

        // The user-program menu. Each item's id is matched in onItemClick, not its position.
        trainingActionTools = QuickActionFactory.getInstance(this);
        trainingActionTools.addActionItem(renameItem);
        trainingActionTools.addActionItem(editItem);
        trainingActionTools.addActionItem(deleteItem);
        trainingActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            @SuppressLint("StringFormatInvalid")
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                switch (actionId) {
                    case ID_EDIT_TRAINING:
                        Intent intent = new Intent(ProgramActivity.this, AddProgramWizardActivity.class);
                        // The wizard opens in edit mode for the recorded program. It uses the same
                        // request code as the add flow.
                        intent.putExtra("launched for edit program", cur_pr_tr_id);
                        startActivityForResult(intent, ADD_PROGRAM_REQUEST_CODE);
                        break;
                    case ID_RENAME_TRAINING:
                        Program program = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id);
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        // The dialog is shown with the current localised name as its starting
                        // text, and the input method manager lets it handle the keyboard.
                        renameTrainingDialog.show(program.getLocalisedName(), imm);
                        break;
                    case ID_DELETE_TRAINING:
                        String tr_name = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(cur_pr_tr_id).getLocalisedName();
                        // The program name is filled into the localized confirmation text before
                        // showing.
                        deleteTrainingDialog.setMessage(String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_training_program), tr_name));
                        deleteTrainingDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

   private final void createCreateTrDialog(){
        final String title = getResources().getString(R.string.create_new_routine);
        final String positiveButton = getResources().getString(R.string.create);
        final String negativeButton = getResources().getString(R.string.cancel_1);
        final DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String text) {
                // Creates a program named by the validated text, queues a sync and refreshes the
                // list. It then expands the first group and sends a create statistic.
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.createProgram(text);
                AndroidApplication.getInstance().delayedSync();
                Toast.makeText(ProgramActivity.this, R.string.routine_successfully_created, Toast.LENGTH_SHORT).show();
                refreshPrograms();
                expListView.expandGroup(0);
                createInputTextDialog.cancel();
                AndroidApplication.getInstance().sendStatistic( "create", "create_program");
            }

            @Override
            public void onNegativeClick() {
                createInputTextDialog.cancel();
            }
        };
        // Validators are nested in the opposite order to the rename dialog: an
        // EmptyStringValidator wrapping a TrainingExistValidator.
        createInputTextDialog = DialogProvider.createInputTextDialog(this, title, positiveButton, negativeButton, new EmptyStringValidator(new TrainingExistValidator()), listener);
    }

    private final void createMockTrainingTools() {
        final ActionItem editItem = new ActionItem(ID_EDIT_TRAINING, getResources().getString(R.string.edit));

        // The catalog-program menu has one item, edit. In the pro version it copies the program
        // into the user's list, and otherwise it offers the upgrade.
        trainingMockActionTools = QuickActionFactory.getInstance(this);
        trainingMockActionTools.addActionItem(editItem);
        trainingMockActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            @SuppressLint("StringFormatInvalid")
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                switch (actionId) {
                    case ID_EDIT_TRAINING:
                        if(AndroidApplication.getInstance().isProVersion()) {
                            // The copy dialog is rebuilt on every use, because its message holds
                            // the name of the program recorded in cur_pr_tr_id at that moment.
                            createTrCopyDialog();
                            createCopyTrDialog.show();
                        }else {
                            AboutProDialog.newInstance(new MapPositiveClickListener() {
                                @Override
                                public void positiveClick(final Map<String, Object> params) {
                                    if (AndroidApplication.getInstance().isGymGuide()) {
                                        new GuideProMarketPage().open(ProgramActivity.this);
                                    } else {
                                        new AppProMarketPage().open(ProgramActivity.this);
                                    }
                                }
                            }).show(getSupportFragmentManager(), "");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private final void createTrCopyDialog(){
        final String title = getString(R.string.create_new_routine);
        final String positiveButton = getString(R.string.copy);
        final String negativeButton = getString(R.string.cancel_1);
        // The catalog program is looked up by the recorded catalog id to put its name in the
        // message. The positive handler looks it up again when clicked.
        final MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(cur_pr_tr_id);
        createCopyTrDialog = DialogProvider.createSimpleDialog(this, title,
                getString(R.string.copy_program_x_in_my_programs_for_editing, mockProgram.getName()),
                positiveButton, negativeButton, new DialogProvider.SimpleDialogClickListener() {
            @Override
            public void onPositiveClick() {

                /*--------Creating new users program------*/
                DBHelper dbHelper = DBHelper.getInstance();
                MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(cur_pr_tr_id);
                String ImgUrl = mockProgram.getPhoto();
                // The image resource name is the photo path's file name without extension,
                // prefixed with "i". Example: "programs/abc.png" gives "abc", then "iabc", which
                // is looked up among drawables.
                String fileNameWithoutExtn = ImgUrl.substring(ImgUrl.lastIndexOf('/') + 1, ImgUrl.lastIndexOf('.'));
                int ImgResource = getResourceId("i"+fileNameWithoutExtn, "drawable", getPackageName());
                Bitmap bm = BitmapFactory.decodeResource(getResources(), ImgResource);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG compression is lossless, so the quality value of 100 has no effect. The
                // bytes are stored as the new program's image.
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                TagTable tagTable = getTagTableFromMock(mockProgram);

                // TODO: should be moved from UI Thread
                long programId = dbHelper.WRITE.replaceProgram(dbHelper.getWritableDatabase(),
                        null,
                        mockProgram.getName(),
                        null,
                        false,
                        false,
                        null,
                        0l,
                        byteArray,
                        tagTable);

                //fill users program with days, exercises
              for (MockProgramDay programDay : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()) {
                  // Only days of the copied catalog program are copied, in catalog list order.
                  if (programDay.getProgramId().longValue() == mockProgram.getId().longValue())
                  {
                      ProgramDay newDay = new ProgramDay();
                      newDay.setProgramId(programId);
                      newDay.setName(programDay.getName());
                      newDay.setDescription(programDay.getDescription());
                      // The sort id is the new program's current day count. The first copied day
                      // gets 0, the next 1, and so on, so catalog order is kept.
                      newDay.setSortId((long) DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayCount(programId));
                      Long dayId = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgramDay(newDay);

                      List<Long> exercisesId = CatalogProgramFactory.getInstance().fetchMockProgramObject().extractExerciseIdFromProgramDay(programDay.getId());

                      // Exercises are appended to the new day in the order the catalog extraction
                      // returns them.
                      for (Long exerciseId : exercisesId) {
                          dbHelper.WRITE.insertExerciseInProgramDayAtEnd(dayId, exerciseId);
                      }
                  }
              }
                AndroidApplication.getInstance().delayedSync();
              refreshPrograms();
              Toast.makeText(ProgramActivity.this, R.string.program_successfully_copied, Toast.LENGTH_SHORT).show();
              // Expands the first group after the refresh.
              expListView.expandGroup(0);
            }

            @Override
            public void onNegativeClick() {
                createCopyTrDialog.cancel();
            }
        });
    }

    /**
     * Builds a tag table from the catalog program's descriptive tags. Each tag's localized display
     * name is matched against the localized strings of the five tag enums. The program's first day
     * is read for its program id, so the program needs at least one catalog day.
     */
    private TagTable getTagTableFromMock(final MockProgram program){

        List<MockProgramDay> days = new ArrayList<>();
        TagTable tagTable = new TagTable();

        for(MockProgramDay programDay : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()) {
            if(programDay.getProgramId().longValue() == program.getId().longValue())
                days.add(programDay);
        }

        final MockProgramObject mockProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();
        final List<MockProgramToTag> mockProgramToTagList = new ArrayList<>();

        for (MockProgramToTag mockProgramToTag : mockProgramObject.getMockProgramToTagList()) {
            // Each collected day has the program's id, so comparing with the first day's program
            // id selects this program's links.
            if (mockProgramToTag.getProgramId().longValue() == days.get(0).getProgramId().longValue()) {
                mockProgramToTagList.add(mockProgramToTag);
            }
        }
        TreeMap<Integer, MockProgramTag> mockProgramTagMap = new TreeMap<>();

        // from long ids to mock tags tree map
        for (MockProgramToTag mockProgramToTag : mockProgramToTagList) {
            for (MockProgramTag tag : mockProgramObject.getMockProgramTagList()) {
                // Tags are keyed by the order of their type, so there is at most one tag per type.
                // When a program has several tags of one type, the last one found wins.
                if (tag.getId().longValue() == mockProgramToTag.getTagId().longValue() &
                        tag.getTypeId().intValue() > 1)
                        mockProgramTagMap.put(ProgramUtils.getTypeNameIdOrder(tag.getTypeId().intValue()), tag);
            }
        }

        // keys are the tag type orders
        for (Map.Entry<Integer, MockProgramTag> entry : mockProgramTagMap.entrySet()) {

            // The TreeMap visits the type orders in ascending order. Keys 2 to 6 fill main goal,
            // training level, workout type, days per week and target gender. Any other key is
            // ignored.
            String valueStr = getResources().getString(ProgramUtils.toPrettyTagNameId(entry.getValue().getId().intValue()));
            switch (entry.getKey()){
                case 2:
                    // An enum value is chosen only when its string equals the tag's display name
                    // exactly. If no value matches, the field stays unset.
                    for(int i = 0; i < MainGoalTag.values().length; i++){
                        if (getString(MainGoalTag.values()[i].getStringResId()).equals(valueStr))
                            tagTable.setMainGoalTag(MainGoalTag.values()[i]);
                    }
                    break;
                case 5:
                    for(int i = 0; i < DaysPerWeek.values().length; i++){
                        if (getString(DaysPerWeek.values()[i].getStringResId()).equals(valueStr))
                            tagTable.setDaysPerWeek(DaysPerWeek.values()[i]);
                    }
                    break;
                case 3:
                    for(int i = 0; i < TrainingLevel.values().length; i++){
                        if (getString(TrainingLevel.values()[i].getStringResId()).equals(valueStr))
                            tagTable.setTrainingLevel(TrainingLevel.values()[i]);
                    }
                    break;
                case 6:
                    for(int i = 0; i < TargetGender.values().length; i++){
                        if (getString(TargetGender.values()[i].getStringResId()).equals(valueStr))
                            tagTable.setTargetGender(TargetGender.values()[i]);
                    }
                    break;
                case 4:
                    for(int i = 0; i < WorkoutType.values().length; i++){
                        if (getString(WorkoutType.values()[i].getStringResId()).equals(valueStr))
                            tagTable.setWorkoutType(WorkoutType.values()[i]);
                    }
                    break;
            }
        }
        return tagTable;
    }

    /**
     * Looks up a resource id by name, type and package. getIdentifier gives 0 when no resource
     * exists, and -1 is returned only when the lookup throws.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName){
        try {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public DBHelper getDbHelper() {
        return DBHelper.getInstance(AndroidApplication.getAppContext());
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The Handler is created on the UI thread in onResume, so the drawer opens on that thread one
     * second later.
     */
    private void openDrawerWithDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationDrawerActivityLogic.drawerLayout().openDrawer(GravityCompat.START);
            }
        }, 1000);
    }

    /**
     * Searches at once without waiting for the debounce tick, then drops focus. Returning false
     * leaves the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        search();
        searchView.clearFocus();
        return false;
    }

    /**
     * Records only the time of the last change. The ticker started in onCreate runs the search
     * after the input has been idle.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        lastSearchInput.set(System.currentTimeMillis());
        return false;
    }

   /**
    * The trimmed query replaces the stored term, and work happens only when the term changed.
    * Example: "chest " after "chest" is trimmed to the same term, so no new task runs. Any running
    * task is cancelled without interruption. Its result is then dropped in onPostExecute.
    */
   private void search() {
       final String term = searchView.getQuery().toString().trim();
       final String last = searchLastTerm.getAndSet(term);

       if (last == null || !last.equals(term)) {
           if (searchTaskInstance != null && !searchTaskInstance.isCancelled())
               searchTaskInstance.cancel(false);

           searchTaskInstance = new SearchTask();
           // Tasks run one at a time on the serial executor. The task reads searchLastTerm when it
           // runs, not the argument passed here, so it filters with the newest term.
           searchTaskInstance.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, searchLastTerm);

           final String storedTerm = searchLastTerm.get();
           // An empty term means the search was cleared, so the view gives up focus.
           if (storedTerm != null && storedTerm.isEmpty())
               searchView.clearFocus();
       }
   }

    /**
     * Null until the first search. After that it holds the trimmed term, which is read by
     * refreshPrograms, the adapter's search flag and the child click callback.
     */
    private final AtomicReference<String> searchLastTerm = new AtomicReference<String>(null);
    private final ScheduledExecutorService searchInputSheduler = Executors.newScheduledThreadPool(1);
    private SearchTask searchTaskInstance;
    /**
     * Time of the last query change in milliseconds, or 0 when no input is waiting for a search.
     */
    private final AtomicLong lastSearchInput = new AtomicLong();

    /**
     * Rebuilds the grouped data in the background and swaps it into the adapter on the UI thread.
     * The loader shows while the task runs, and both completion and cancellation hide it.
     */
    private class SearchTask extends PriorityAsyncTask<Object, Void, Map<MockProgramTag, List<?>>> {
        @Override
        protected Map<MockProgramTag, List<?>> doInBackground(final Object... args) {
            return prepareListData(searchLastTerm.get());
        }

        @Override
        protected void onPostExecute(final Map<MockProgramTag, List<?>> data) {
            // Results of a cancelled task are discarded, and nothing is applied before the views
            // and the adapter exist.
            if (!isCancelled() && searchLoader != null && listAdapter != null) {
                listAdapter.clear();
                listAdapter.addAll(data);
                listAdapter.notifyDataSetChanged();
                searchLoader.setVisibility(View.GONE);

                listAdapter.setSearch(expListView, (searchLastTerm.get() != null && !searchLastTerm.get().isEmpty()));
            }
            super.onPostExecute(data);
        }

        @Override
        protected void onPreExecute() {
            searchLoader.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            searchLoader.setVisibility(View.GONE);
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }
}
