/*
 * Shows the days of one training program as tabs in a ViewPager, under a header image that fades
 * out as the app bar collapses. The program id, the starting tab and the catalog (mock) flag come
 * from intent extras, or else from the private preferences written in onSaveInstanceState. With
 * the mock flag set, the day list comes from the in-memory catalog and the FAB and options menu
 * are hidden. Without it, days come from DBHelper, and the popup actions edit or delete a day and
 * then reload or finish. Every day-based action asks the pager adapter for the current item, so it
 * acts on whichever tab is visible.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditProgramDayDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.history.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.main.GraphMainActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class TrainingDayActivity extends AbstractAnimateTransitionActivity {
    private FloatingActionButton fab;
    private long program_id;
    private int position;
    private MaterialDialog deleteTrainingDialog;

    private AdsController adsController = null;
    private LinearLayout adsLayout;

    private MockProgramObject mMockProgramObject;
    private boolean isMock;
    private Toolbar toolbar;

    /**
     * Shared by all instances: a caller sets it through switchStartDirection before launching, and
     * onCreate resets it to LEFT after reading it, so a changed direction applies to one creation
     * only.
     */
    private static AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;
    private ViewPager viewPager;
    private TabLayout tabBar;
    private ImageLoader imLoader = ImageLoader.getInstance();

    private ImageView toolbarImage;

    private RelativeLayout toolbarInfoRl;

    private int statusbarHeight;

    private AppBarLayout.OnOffsetChangedListener toolbarFade;

    private Tracker mTracker;

    public static void switchStartDirection(AnimateDirection dir) {
        startDirection = dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("LOG_TAG", "ExerciseActivity.onCreate");

        // The exit animation mirrors the entry, so the screen leaves the way it came in; both are
        // set before super.onCreate runs.
        setStartDirection(startDirection);
        setEndDirection(startDirection.opposite());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excercise);
        // Reset right after use so a later launch that does not call switchStartDirection slides
        // in from the left again.
        switchStartDirection(AnimateDirection.LEFT_DIRECTION);

        //SETUP TOOLBAR
        toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //SETUP DAY
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("tr_id") &&
                getIntent().getExtras().containsKey("ch_pos") &&
                getIntent().getExtras().containsKey("is_mock")) {
            // All three extras must be present. If any one is missing, or there are no extras at
            // all, the whole set is ignored and the values saved in onSaveInstanceState are used.
            program_id = getIntent().getExtras().getLong("tr_id");
            position = getIntent().getExtras().getInt("ch_pos");
            isMock = getIntent().getExtras().getBoolean("is_mock");

        } else {
            // Fallback when the extras are incomplete; if nothing was ever saved this gives
            // program id 0, tab 0 and a database program.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            program_id = preferences.getLong("tr_id", 0);
            position = preferences.getInt("ch_pos", 0);
            isMock = preferences.getBoolean("is_mock", false);
        }

        LinearLayout linId = (LinearLayout) findViewById(R.id.linearIdEx);
        adsLayout = (LinearLayout) findViewById(R.id.ads_layout_exercise_list_activity);
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
        // In the pro version the padding of the content container is cleared.
        if (AndroidApplication.getInstance().isProVersion()) {
            linId.setPadding(0, 0, 0, 0);
        }

        //SETUP TABBAR AND TABS
        tabBar = (TabLayout) findViewById(R.id.tabBar);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Built once and reused; its message is filled in with the current day's name each time it
        // is shown.
        createDeletionDialog();

        //SETUP FAB
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The add button is hidden for catalog programs.
        fab.setVisibility(isMock ? View.GONE : View.VISIBLE);
        fab.setColorNormal(getResources().getColor(R.color.primary_orange));
        fab.setColorPressed(getResources().getColor(R.color.dark_primary_orange));
        fab.setColorRipple(getResources().getColor(R.color.light_primary_orange));

        if (isMock) {
            setDataFromMock();
        } else {
            setDataFromDb(position);
        }

        // The tracker is only used in onResume, which always runs after onCreate.
        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();


    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // State goes to preferences rather than the bundle, so onCreate can read it back even when
        // it gets no extras; commit writes synchronously before returning.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("tr_id", program_id);
        editor.putInt("ch_pos", position);
        editor.putBoolean("is_mock", isMock);

        editor.commit();
    }

    /**
     * Picks the header source: for a catalog program, a bundled drawable named after its photo
     * path; for a database program with photo bytes, the decoded bitmap; otherwise the default
     * training drawable.
     */
    private void setImage(boolean isMock, Object programObj) {
        String childImageUrl = null;
        Program program = null;

        if (isMock && programObj instanceof MockProgram) {
            childImageUrl = ((MockProgram) programObj).getPhoto();
        } else if (programObj instanceof Program) {
            program = (Program) programObj;
        }

        toolbarImage = (ImageView) findViewById(R.id.exercise_header);

        // Loaded images fade in over 4000 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(4000))
                .build();

        // A dark gray placeholder is shown first, so the header is never blank while the real
        // image loads.
        imLoader.displayImage("drawable://" + String.valueOf(R.color.dark_gray), toolbarImage, defaultOptions);

        if (childImageUrl != null) {
            // Keeps the file name between the last slash and the last dot, then adds the prefix
            // "i", so a path ending in "/squat.jpg" becomes the drawable name "isquat".
            String fileNameWithoutExtn = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));
            int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", getPackageName());
            imLoader.displayImage("drawable://" + String.valueOf(imageRes), toolbarImage, defaultOptions);
        } else if (program != null && program.isPhotoBytesAvailable()) {

            byte[] photoBytes = program.getPhotoBytes();
            Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);

            toolbarImage.setImageBitmap(bmp);

        } else {

            imLoader.displayImage("drawable://" + String.valueOf(R.drawable.ic_default_training), toolbarImage, defaultOptions);

        }
    }

    /**
     * Wraps getIdentifier and returns -1 if the lookup throws.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Collects the catalog days whose program id matches, in catalog order. If no program matches,
     * the title and image are left unset, but the pager is still built, possibly with no days.
     */
    private void setDataFromMock() {

        mMockProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();


        List<MockProgramDay> days = new ArrayList<>();
        for (MockProgramDay programDay : mMockProgramObject.getProgramDayList()) {
            if (programDay.getProgramId().equals(program_id)) {
                days.add(programDay);
            }
        }

        for (MockProgram program : mMockProgramObject.getProgramList()) {
            if (program.getId().equals(program_id)) {
                setTitle(program.getName());
                setImage(isMock, program);
            }
        }

        setViewPager(days, position);
    }

    private void setDataFromDb(int position) {
        // The catalog object is fetched here as well because the pager adapter takes it as an
        // argument.
        mMockProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();
        List<ProgramDay> days = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayList(program_id, false);
        Program programById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(program_id);

        // If the program is missing from the database, this returns a result with
        // isCurrentProgramDeleted set to true and closes instead of building the pager.
        if (programById == null) {
            //that program had been deleted from db
            Intent returnIntent = new Intent(this, ResultActivity.class);
            returnIntent.putExtra("isCurrentProgramDeleted", true);
            setResult(RESULT_OK, returnIntent);
            finish();

        } else {
            setTitle(programById.getLocalisedName());
            // Passes false so setImage takes the database branch.
            setImage(false, programById);
            setViewPager(days, position);
        }
    }


    /**
     * Builds a new adapter on each call; this is how an edit refreshes the tab titles. Both
     * setCurrentItem and setScrollPosition are needed so the page and the tab indicator start on
     * the same day.
     */
    public void setViewPager(List<?> days, int position) {
        DaysPagerAdapter adapter =
                new DaysPagerAdapter(getSupportFragmentManager(), this, mMockProgramObject, days, position);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        tabBar.setupWithViewPager(viewPager);
        tabBar.setScrollPosition(position, 0f, true);
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Shows the FAB again whenever a tab loses selection.
                fab.show();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    public FloatingActionButton getFab() {
        return fab;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Sends the id of the day on the current tab under the key tr_id.
     */
    public void openAddExerciseActivity(long tr_id) {
        Intent intentOpenAddEx = new Intent(this, AddExerciseActivity.class);
        intentOpenAddEx.putExtra("tr_id", getDayId());
        startActivity(intentOpenAddEx);
    }

    protected void openHistoryDetailActivity(long ex_id) {
        Intent intentOpenAct = new Intent(this, ExerciseHistoryActivity.class);
        intentOpenAct.putExtra("ex_id", ex_id);
        intentOpenAct.putExtra("history_type", 1);
        startActivity(intentOpenAct);
    }


    /**
     * Passes the mock flag along, and the day id under tr_id, so the result screen knows where the
     * day comes from.
     */
    public void openResultActivity(long ex_id, long day_id) {
        Intent intentOpenResultAct = new Intent(this, ResultActivity.class);
        intentOpenResultAct.putExtra("ex_id", ex_id);
        intentOpenResultAct.putExtra("is_mock", isMock);
        intentOpenResultAct.putExtra("tr_id", day_id);
        intentOpenResultAct.putExtra("for_finish", false);
        startActivity(intentOpenResultAct);
    }

    public void startGraphActivity(Long exId) {
        Intent intent = new Intent(this, GraphMainActivity.class);
        intent.putExtra("type", GraphMainActivity.TYPE_EXERCISE);
        intent.putExtra("entity_id", exId);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Catalog programs get no toolbar menu, so the edit and delete actions are only reachable
        // for database programs.
        if (!isMock) {
            MenuInflater toolbarInflater = getMenuInflater();
            toolbarInflater.inflate(R.menu.training_day_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void createDeletionDialog() {

        String title = getResources().getString(R.string.delete_training);
        String not_sure = getResources().getString(R.string.cancel_1);

        String btnDel = getResources().getString(R.string.delete_2);

        // Confirming removes the day shown on the current tab, shows a toast and closes the
        // screen; cancelling only dismisses the dialog.
        deleteTrainingDialog = DialogProvider.createSimpleDialog(this, title, null,
                btnDel, not_sure, new DialogProvider.SimpleDialogClickListener() {

                    @Override
                    public void onPositiveClick() {
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgramDay(getDayId());
                        Toast.makeText(TrainingDayActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        TrainingDayActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        deleteTrainingDialog.cancel();
                    }
                });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Every item returns true, including ids not listed here.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_disable_ads:

                // The pro dialog opens the market page that matches the app variant.
                AboutProDialog.newInstance(new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {

                        if (AndroidApplication.getInstance().isGymGuide()) {
                            new GuideProMarketPage().open(TrainingDayActivity.this);
                        } else {
                            new AppProMarketPage().open(TrainingDayActivity.this);
                        }

                    }
                }).show(getSupportFragmentManager(), "");

                break;

            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.action_day_menu:
                // The toolbar item's own view is used as the anchor for the popup.
                View menuItemView = findViewById(id);
                showPopUpMenu(menuItemView);
                break;
        }
        return true;
    }

    /**
     * On confirm, the new name and description are written into the same ProgramDay object and
     * stored with replaceProgramDay. The pager is then rebuilt at the current tab so the user
     * stays on the edited day.
     */
    private void showEditProgramDayDialog(final ProgramDay programDayById) {

        EditProgramDayDialog d = new EditProgramDayDialog(this,
                programDayById.getLocalisedName(), programDayById.getDescription(),
                new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        programDayById.setName(map.get("name").toString());
                        programDayById.setDescription(map.get("description").toString());
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgramDay(programDayById);
                        setDataFromDb(viewPager.getCurrentItem());
                    }
                });


        d.show();
    }

    public void showPopUpMenu(View v) {

        //Creating popup menu with dark theme
        ContextThemeWrapper wrapper = new ContextThemeWrapper(v.getContext(), R.style.Toolbar_Popup);
        // The popup gets the dark Toolbar_Popup style through a theme wrapper around the anchor's
        // context.
        final PopupMenu popup = new PopupMenu(wrapper, v);
        popup.inflate(R.menu.popup_menu_exercises);
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_edit:
                        showEditProgramDayDialog(getProgramDay());
                        break;

                    case R.id.action_remove:
                        // The confirmation text is formatted with the name of the day on the
                        // current tab.
                        String tr_name = getProgramDay().getLocalisedName();
                        deleteTrainingDialog.setMessage(String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_training_day), tr_name));
                        deleteTrainingDialog.show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Passes pause and resume on to the banner controller, which is null when no banner was
        // set up.
        if (adsController != null)
            adsController.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adsController != null)
            adsController.onResume();


        if (mTracker != null) {
            // Sends a screen view named after this class on every resume.
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Runs on every resume, so the fade listener is always bound to the current views.
        setupToolbar();
    }


    /**
     * Only valid for database programs; for catalog programs the adapter holds MockProgramDay
     * objects and the cast would fail.
     */
    public ProgramDay getProgramDay() {
        return (ProgramDay) ((DaysPagerAdapter) viewPager.getAdapter()).getDayByPosition(viewPager.getCurrentItem());
    }

    public MockProgramDay getMockProgramDay() {
        return (MockProgramDay) ((DaysPagerAdapter) viewPager.getAdapter()).getDayByPosition(viewPager.getCurrentItem());
    }

    /**
     * Chooses the day type by the mock flag, so callers get an id without knowing where the day
     * came from.
     */
    public long getDayId() {
        return isMock ? getMockProgramDay().getId() : getProgramDay().getId();
    }

    private void setupToolbar() {
        // The status bar height is added to the toolbar height, so the fade reaches zero where the
        // collapsed bar plus status bar begins.
        statusbarHeight = getStatusBarHeight();

        toolbarInfoRl = (RelativeLayout) findViewById(R.id.layout_toolbar_info);


        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBar);
        // Runs on every resume, so the listener of the previous resume is removed first.
        appBar.removeOnOffsetChangedListener(toolbarFade);
        toolbarFade = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                int toolBarHeight = toolbar.getMeasuredHeight() + statusbarHeight;
                int appBarHeight = appBarLayout.getMeasuredHeight();

                // fades the header from opaque (expanded) to transparent (collapsed)
                Float f = (((float) appBarHeight - toolBarHeight + verticalOffset) / ((float) appBarHeight - toolBarHeight)) * 255;

                Log.w("TrainingActivity", " -> onOffsetChanged: Float " + f);
                if (toolbarImage != null) {
                    toolbarImage.setImageAlpha(Math.round(f));
                }

                // View alpha runs from 0 to 1, so the 0..255 value is scaled down.
                toolbarInfoRl.setAlpha(Math.round(f) / 255f);

            }
        };
        appBar.addOnOffsetChangedListener(toolbarFade);
    }

    /**
     * Reads the system status_bar_height dimension, and only on Lollipop and later. It returns 0
     * on older versions or when the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }


}
