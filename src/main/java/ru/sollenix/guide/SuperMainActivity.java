/*
 * Hosts the main tabbed screen: a toolbar with a search view, a pager fed by
 * MainFragmentPagerAdapter and linked to SlidingTabsView, an ad area and an info banner. onCreate
 * also hands this activity to the DataParser singleton and increments a start counter in the
 * database config. The options menu opens the settings or an upgrade dialog, and the banner routes
 * clicks to an organisation dialog or the matching store page. Ads receive pause and resume
 * through whichever AdsController was stored last, and the search view is exposed through
 * AppInterface.
 */
package ru.sollenix.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import ru.sollenix.guide.main.MainFragmentPagerAdapter;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.BannerManager;
import ru.sollenix.gymapplib.dialog.GymAppOrgDialog;
import ru.sollenix.gymapplib.dialog.InfoBanner;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppLiteMarketPage;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideLiteMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymguide.R;

public class SuperMainActivity extends AppCompatActivity implements AppInterface {

  private Toolbar toolbar;
  private ActionBar actionBar;
  private SearchView searchView;
  private LinearLayout adsLayout;
  /**
   * Same object as this; passed to the AdsController constructor.
   */
  private Context context;
  /**
   * First holds the shop banner controller, then for non-pro builds an AdsController on the same
   * layout; the lifecycle methods forward to whichever is held.
   */
  private AdsController adsController = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_super_main);

    // Sets the context every time, replacing any the singleton already held, whereas the settings
    // screen only fills an empty one.
    DataParser.getInstance().setContext(this);
    context = this;
    adsLayout = (LinearLayout) findViewById(R.id.ads_layout);

    adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

    // Google Analytics
    ((AndroidApplication) getApplication()).getDefaultTracker();
    
    toolbar = (Toolbar) findViewById(R.id.main_toolbar);
    setSupportActionBar(toolbar);
    searchView = (SearchView) findViewById(R.id.search_view);
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      actionBar.setDisplayShowTitleEnabled(true);
    }

    ViewPager pager = (ViewPager) findViewById(R.id.pager);
    pager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), this));
    SlidingTabsView tabs = (SlidingTabsView) findViewById(R.id.tabs);
    tabs.setViewPager(pager);
    tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    
    
    // Free builds swap the shop banner controller for an AdsController and show it.
    if(!AndroidApplication.getInstance().isProVersion()){
    	adsController = new AdsController(context, adsLayout);
    	adsController.show(true);
    }
    
    
    InfoBanner banner = (InfoBanner) findViewById(R.id.info_banner);
    banner.setClickListener(new MapPositiveClickListener() {
      @Override
      public void positiveClick(Map<String, Object> map) {
        // The banner passes its click kind and action in the map; only plain clicks with the two
        // listed actions do anything.
        InfoBanner.ClickTypeEnum click_type = (InfoBanner.ClickTypeEnum) map.get("click_type");
        BannerManager.ActionTypeEnum action_type = (BannerManager.ActionTypeEnum) map.get("action_type");
        switch(click_type) {
          case CLICK:
            switch(action_type){
              case GYM_APP_ORG:
                GymAppOrgDialog.newInstance(new MapPositiveClickListener() {
                  @Override
                  public void positiveClick(Map<String, Object> map) {
                  }
                }).show(getSupportFragmentManager(), "");
                break;
              case RATE_THIS_APP:
                // Rating picks one of four store pages from two flags, which application is
                // running and whether it is pro; for example the guide app without pro opens the
                // guide lite page.
                if(AndroidApplication.getInstance().isGymGuide()) {
                  if (AndroidApplication.getInstance().isProVersion()) {
                    new GuideProMarketPage().open(SuperMainActivity.this);
                  }
                  else {
                    new GuideLiteMarketPage().open(SuperMainActivity.this);
                  }
                }
                else {
                  if (AndroidApplication.getInstance().isProVersion()) {
                    new AppProMarketPage().open(SuperMainActivity.this);
                  }
                  else {
                    new AppLiteMarketPage().open(SuperMainActivity.this);
                  }
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
      }
    });

      // Reads START_COUNT with a default of 0 and stores it plus one, so the first launch leaves
      // 1; both calls use the application context.
      Long start_count = DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.get(SettingName.START_COUNT, 0L);
      Log.i("LOG_TAG", "start_count: " + start_count);
      DBHelper.getInstance(AndroidApplication.getAppContext()).CFG.put(SettingName.START_COUNT, start_count + 1L);
  }

  @Override
  public void onPause(){
    super.onPause();
    if(adsController != null){
      adsController.onPause();
    }
  }
  
  @Override
  public void onResume(){
    super.onResume();
    if(adsController != null){
      adsController.onResume();
    }
  }

  
  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting_buy_menu, menu);
		String lang = LocaleUtils.getCurrentLang(this);
		// The screenshot item is hidden for Russian and English, compared case-insensitively, and
		// stays visible for any other language or a null one.
		if ("ru".equalsIgnoreCase(lang) || "en".equalsIgnoreCase(lang)) {
			MenuItem item = menu.findItem(R.id.action_screenshot);
			item.setVisible(false);
		}
		// Pro builds hide the disable-ads entry.
		if (AndroidApplication.getInstance().isProVersion()) {
			MenuItem item = menu.findItem(R.id.action_disable_ads);
			item.setVisible(false);
		}
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Settings and disable-ads clicks are consumed by returning true; anything else goes to the
    // default handler.
    int id = item.getItemId();
    if (id == R.id.action_settings) {
				startActivity(new Intent(this, SettingsActivity.class));
    } else if (id == R.id.action_disable_ads) {
      // Separate statistics events record opening the upgrade dialog and confirming it.
      AndroidApplication.getInstance().sendStatistic("user_actions", "go_pro_click");
      AboutProDialog.newInstance(new MapPositiveClickListener() {
        @Override
        public void positiveClick(Map<String, Object> map) {
          AndroidApplication.getInstance().sendStatistic("user_actions", "go_pro_positive_click");
          if(AndroidApplication.getInstance().isGymGuide()) {
            new GuideProMarketPage().open(SuperMainActivity.this);
          }
          else {
            new AppProMarketPage().open(SuperMainActivity.this);
          }
        }
      }).show(getSupportFragmentManager(), "");

    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();
    Log.d("LOG_TAG", "onResumeFragments");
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
  public View getMySearchView() {
    return searchView;
  }
}
