/*
 * Sets up the main hub screen: a toolbar with a navigation drawer toggle, a ViewPager whose tabs
 * come from MainFragmentPagerAdapter, a shop/ad banner and an info banner. onCreate also
 * increments the stored START_COUNT each time it runs. Drawer rows go through onClick: it closes
 * the drawer and starts the target activity 150 ms later with no animation. The options menu
 * handles three actions: it captures a screenshot for the language error report, offers the pro
 * upgrade through a dialog and market page, and opens settings. Lifecycle callbacks forward pause
 * and resume to the ads controller and keep the drawer toggle in sync.
 */
package ru.sollenix.gymapplib;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import ru.sollenix.guide.DataParser;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.BannerManager;
import ru.sollenix.gymapplib.dialog.GymAppOrgDialog;
import ru.sollenix.gymapplib.dialog.InfoBanner;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.CalendarMainActivity;
import ru.sollenix.gymapplib.main.ExerciseMainActivity;
import ru.sollenix.gymapplib.main.GraphMainActivity;
import ru.sollenix.guide.main.MainFragmentPagerAdapter;
import ru.sollenix.gymapplib.market.AppLiteMarketPage;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideLiteMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.report.LangErrorActivity;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

/**
 * Acts as the click listener for every drawer row, so one onClick dispatches them by view id.
 */
public class SuperMainActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = "SuperMainActivity";
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null if ShopBannerUtil.initShopBanner returns null; onPause and onResume check for
     * that.
     */
    private AdsController adsController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("SPLASH_PROBLEM", "SuperMainActivity.onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_super_main);

        // The parser receives this activity as its context before the pager adapter and its
        // fragments are created.
        DataParser.getInstance().setContext(this);

        final DBHelper dbHelper = DBHelper.getInstance(this);

        //init tabs
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // Shows the home button, whose click opens the drawer in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to 6 pages on each side of the current one alive, so swiping between tabs does
        // not rebuild their fragments.
        final int OFFSCREEN_PAGE_LIMIT = 6;
        pager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);

        MainFragmentPagerAdapter mainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(mainFragmentPagerAdapter);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);

        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsController = ShopBannerUtil.initShopBanner(this,adsLayout);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // setupDrawerToggle reads the toolbar and drawerLayout fields, so both must be assigned
        // before this call.
        drawerToggle = setupDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);

        initMenuClickListeners();

        final InfoBanner banner = (InfoBanner) findViewById(R.id.info_banner);
        banner.setClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // The banner's listener map carries both "click_type" and "action_type".
                final InfoBanner.ClickTypeEnum click_type = (InfoBanner.ClickTypeEnum) map.get("click_type");
                final BannerManager.ActionTypeEnum action_type = (BannerManager.ActionTypeEnum) map.get("action_type");
                switch (click_type) {
                    case CLICK:
                        switch (action_type) {
                            case GYM_APP_ORG:
                                GymAppOrgDialog.newInstance(new MapPositiveClickListener() {
                                    @Override
                                    public void positiveClick(Map<String, Object> map) {
                                    }
                                }).show(getSupportFragmentManager(), "");
                                return;

                            case RATE_THIS_APP:
                                // Two flags pick one of four market pages: guide and pro open
                                // GuideProMarketPage, guide only opens GuideLiteMarketPage, pro
                                // only opens AppProMarketPage, and neither opens
                                // AppLiteMarketPage.
                                if (AndroidApplication.getInstance().isGymGuide()) {
                                    if (AndroidApplication.getInstance().isProVersion()) 	{new GuideProMarketPage().open(SuperMainActivity.this);}
                                    else 													{new GuideLiteMarketPage().open(SuperMainActivity.this);}
                                } else {
                                    if (AndroidApplication.getInstance().isProVersion()) 	{new AppProMarketPage().open(SuperMainActivity.this);}
                                    else 													{new AppLiteMarketPage().open(SuperMainActivity.this);}
                                }
                                return;
                            default:
                                return;
                        }
                    // Click types other than CLICK, and actions other than the two handled, do
                    // nothing.
                    default:
                        return;
                }
            }
        });

        //Misc
        final Long start_count = dbHelper.CFG.get(SettingName.START_COUNT, 0L);
        Log.i("LOG_TAG", "start_count: " + start_count);
        dbHelper.CFG.put(SettingName.START_COUNT, start_count + 1);
    }

    private void initMenuClickListeners() {
        findViewById(R.id.llCalender).setOnClickListener(this);
        findViewById(R.id.llGraphs).setOnClickListener(this);
        findViewById(R.id.llExercises).setOnClickListener(this);
        findViewById(R.id.llTraining).setOnClickListener(this);
        findViewById(R.id.llSettings).setOnClickListener(this);
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_navigation_drawer, R.string.close_navigation_drawer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_buy_menu, menu);
        final String lang = LocaleUtils.getCurrentLang(this);
        // The translation screenshot action is hidden for Russian and English and stays visible
        // for all other languages.
        if (lang.equalsIgnoreCase("ru") || lang.equalsIgnoreCase("en")) {
            MenuItem item = menu.findItem(R.id.action_screenshot);
            item.setVisible(false);
        }
        if (AndroidApplication.getInstance().isProVersion()) {
            MenuItem item = menu.findItem(R.id.action_disable_ads);
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The drawer toggle handles the item first; when it does, result stays true and the switch
        // is skipped.
        if (!drawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    drawerLayout.openDrawer(Gravity.LEFT);
                    break;
                case R.id.action_screenshot:
                    //use when it needs translation
                    final View view = getWindow().getDecorView();
                    // Enables the drawing cache on the decor view so that getDrawingCache returns
                    // a bitmap of the whole window.
                    view.setDrawingCacheEnabled(true);
                    final Bitmap bmap = view.getDrawingCache();
                    final Intent myIntent = new Intent(SuperMainActivity.this, LangErrorActivity.class);
                    final ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 50 has no effect on the output.
                    bmap.compress(Bitmap.CompressFormat.PNG, 50, bs);
                    // The compressed screenshot goes to LangErrorActivity as a byte-array extra
                    // named "screenshot".
                    myIntent.putExtra("screenshot", bs.toByteArray());

                    startActivity(myIntent);

                    // Disabled only after the bitmap has been compressed into the byte array.
                    view.setDrawingCacheEnabled(false);
                    break;

                case R.id.action_disable_ads:
                    AboutProDialog.newInstance(new MapPositiveClickListener() {
                        @Override
                        public void positiveClick(Map<String, Object> map) {
                            // Confirming the dialog opens the pro store page of whichever app this
                            // is, guide or app.
                            if (AndroidApplication.getInstance().isGymGuide()) {
                                new GuideProMarketPage().open(SuperMainActivity.this);
                            } else {
                                new AppProMarketPage().open(SuperMainActivity.this);
                            }
                        }
                    }).show(getSupportFragmentManager(), "");
                    break;

                case R.id.action_settings:
                    startActivity(new Intent(SuperMainActivity.this, SettingsActivity.class));
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        // Saved state is deliberately not restored
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.d("LOG_TAG","onResumeFragments");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the ad banner; there is nothing to pause when no controller was
        // created.
        if (adsController != null) {
            adsController.onPause();
        }
        // Removes the transition animation when this activity is paused.
        overridePendingTransition(0, 0);
    }



    @Override
    public void onResume() {
        super.onResume();

        if (adsController != null) {
            adsController.onResume();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done after onCreate has finished, so the toggle's indicator matches the drawer state the
        // layout restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is told about configuration changes so its indicator adapts to the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTraining:
                Log.d("SuperMainActivity","start training");
                startIntentWithDelay(ProgramActivity.class);
                break;

            case R.id.llExercises:
                Log.d("SuperMainActivity","start exercises");
                startIntentWithDelay(ExerciseMainActivity.class);
                break;

            case R.id.llCalender:
                Log.d("SuperMainActivity","start calender");
                startIntentWithDelay(CalendarMainActivity.class);
                break;

            case R.id.llGraphs:
                Log.d("SuperMainActivity","start graphs");
                startIntentWithDelay(GraphMainActivity.class);
                break;

            case R.id.llSettings:
                Log.d("SuperMainActivity","start settings");
                startIntentWithDelay(SettingsActivity.class);
                break;
        }
        // Runs for every click, including ids that have no case, so the drawer always closes.
        drawerLayout.closeDrawers();
    }

    /**
     * The Handler is created on the main thread, so the activity starts on that thread 150 ms
     * after the drawer begins to close. For example, tapping Graphs closes the drawer at once and
     * starts GraphMainActivity 150 ms later without an animation.
     */
    private void startIntentWithDelay(Class activityClass) {
        final Intent intent = new Intent(SuperMainActivity.this, activityClass).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 150);
    }
}
