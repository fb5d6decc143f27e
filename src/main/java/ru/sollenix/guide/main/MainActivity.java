/*
 * Runs the main screen: a toolbar, tabs over a ViewPager filled by MainPagerAdapter, a shop
 * banner, and a rewarded video ad that unlocks a training program. showRewardedVideo records the
 * requested program, then either shows an ad that is already loaded or opens a wait dialog and
 * starts a load. The ad listener shows the ad if it loads while that dialog is still open, saves
 * the unlock in onRewarded, and on close opens TrainingActivity if the program is now unlocked.
 * requestProgram is shared by these callbacks and kept across recreation through the saved
 * instance state. videoAd is created in onCreate, and the pause, resume and destroy callbacks rely
 * on it being there.
 */
package ru.sollenix.guide.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import ru.sollenix.guide.SettingsActivity;
import ru.sollenix.guide.util.SettingService;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.entity.program.UnlockedProgram;
import ru.sollenix.gymapplib.training.TrainingActivity;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymguide.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Tag used by showRewardedVideo's log lines.
     */
    private final String TAG = "ExerciseMainActivity";

    /**
     * Bundle key under which requestProgram is saved and restored.
     */
    private static final String PROGRAM_KEY = "program instance save key ";

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabs;

    //View
    private LinearLayout adsLayout;

    //Controllers
    private AdsController adsController = null;

    //Ad variables
    public UnlockedProgram requestProgram;
    /**
     * The single rewarded ad instance, obtained in initAdRewardedVideo; the lifecycle methods
     * forward pause, resume and destroy to it.
     */
    private RewardedVideoAd videoAd;
    /**
     * True while a load started by loadRewardedVideoAd is pending. It is cleared when the load
     * ends, loaded or failed, or by the next call that does not start a load.
     */
    private boolean requestedVideo = false;

    //Dialogs
    MaterialDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        // Restores the program still waiting for its unlock, so a reward or close callback after
        // recreation has it to work with.
        if(savedInstanceState != null) {
            if(savedInstanceState.getSerializable(PROGRAM_KEY) != null) {
                requestProgram = (UnlockedProgram) savedInstanceState.getSerializable(PROGRAM_KEY);
            }
        }

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);

        // May hold null; onPause and onResume check for that before forwarding to it.
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        // Creates videoAd and starts a preload before anything else can call into it.
        initAdRewardedVideo();

        viewPager = (ViewPager) findViewById(R.id.viewPagerL);
        setupViewPager(viewPager);

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        tabs.clearFocus();

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.nav));
        // The navigation icon returns to the first tab, the exercises page, instead of opening a
        // drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabLayout.Tab tab = tabs.getTabAt(0);
                tab.select();

            }
        });


    }


    private void setupViewPager(ViewPager viewPager) {
        // MainPagerAdapter supplies the three pages, and setupWithViewPager takes the tab labels
        // from its getPageTitle.
        android.support.v4.app.FragmentPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gymguide_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean resultMenuSetting = false;

        switch (item.getItemId()) {
            case R.id.menu_settings_overflow:
                Intent intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
                resultMenuSetting = true;
                break;
        }
        // Reports true only for the settings item and leaves all other items to the superclass.
        return resultMenuSetting ? resultMenuSetting : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.d("LOG_TAG", "onResumeFragments");
    }

    @Override
    public void onPause() {
        videoAd.pause();
        super.onPause();
        if (adsController != null) {
            adsController.onPause();
        }
    }

    @Override
    public void onResume() {
        videoAd.resume();
        super.onResume();
        if (adsController != null) {
            adsController.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        videoAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // requestProgram may be null; onCreate's null check then skips the restore.
        outState.putSerializable(PROGRAM_KEY, requestProgram);

        super.onSaveInstanceState(outState);
    }

    public RewardedVideoAd getVideoAd() {
        return videoAd;
    }

    /**
     * Starts a load only when no ad is loaded and none is pending; any other call just clears
     * requestedVideo. Example: a call while a load is pending starts nothing but clears the flag,
     * so the call after it starts a second load.
     */
    public void loadRewardedVideoAd() {
        if (!videoAd.isLoaded() && !requestedVideo) {
            requestedVideo = true;

            String videoAdKey = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
            videoAd.loadAd(videoAdKey, new AdRequest.Builder().build());
        } else {
            requestedVideo = false;
        }
    }

    private void initAdRewardedVideo() {
        // The SDK is initialized with the app id from resources before the ad instance is taken
        // from it.
        MobileAds.initialize(this, getString(R.string.ads_id));
        videoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideoAd();
        // The listener is attached after the first load has started, and every later load result
        // goes through it.
        videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Shows the ad only while the wait dialog is open, which means the user asked for
                // it and did not cancel; a preload just stays loaded.
                requestedVideo = false;
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    videoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // onRewarded has already saved the program if the user earned it, so this check
                // tells a finished video from one closed early. A new load is then started so a
                // retry has an ad. requestProgram is cleared in both cases.
                if (requestProgram != null) {
                    if (SettingService.getInstance().isProgramUnlockedById(requestProgram)) {
                        int groupPosition = requestProgram.parent;
                        int childPosition = requestProgram.child;
                        Intent intent = new Intent(MainActivity.this, TrainingActivity.class);
                        // TrainingActivity receives the program's parent and child as its group
                        // and child positions.
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        startActivity(intent);

                        // When this screen was started with a requestCode extra of 10, it
                        // finishes, so going back from training does not return here.
                        if (getIntent().hasExtra("requestCode") &&
                                getIntent().getExtras().getInt("requestCode") == 10) {
                            getIntent().getExtras().clear();
                            finish();
                        }
                    } else {
                        loadRewardedVideoAd();
                    }
                    requestProgram = null;
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (requestProgram != null) {
                    // The close callback reads this back through isProgramUnlockedById.
                    SettingService.getInstance().saveUnlockedProgram(requestProgram);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Clears the pending flag so the next loadRewardedVideoAd call can retry. The
                // dialog and toast apply only when the user is waiting for a program.
                requestedVideo = false;
                if (requestProgram != null) {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(MainActivity.this, R.string.e_failed_to_load_rewarded_video_ad, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showRewardedVideo(UnlockedProgram requestProgram) {
        // Keeps a new UnlockedProgram built from the argument's parent, child and id rather than
        // the argument object itself.
        this.requestProgram = new UnlockedProgram(requestProgram.parent, requestProgram.child, requestProgram.id);

        if (videoAd.isLoaded()) {
            Log.w(TAG, "showRewardedVideo: LOADED");
            videoAd.show();
        } else {
            Log.w(TAG, "showRewardedVideo: NOT LOADED");
            //Show waitDialog
            waitDialog = new MaterialDialog.Builder(this)
                    .title(R.string.please_wait)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            waitDialog.show();

            // If a load is already pending, this call starts nothing, and the pending load's
            // callback shows the ad.
            loadRewardedVideoAd();
        }
    }

}
