package ru.sollenix.gymapplib.history;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Pages the diary by day: TODAY_POSITION is today and each step is one day. The page in front is
 * the main one, so only it answers the shared floating action menu. It sits in this package
 * because HistoryPage.isMain is package-private.
 */
public class HistoryPagerAdapter extends FragmentStatePagerAdapter {

    public static final int PAGE_COUNT = 20001;
    public static final int TODAY_POSITION = PAGE_COUNT / 2;

    private final View fabRootView;
    private final Date today = new Date();
    private HistoryPage mainPage;

    public HistoryPagerAdapter(FragmentManager fm, View fabRootView) {
        super(fm);
        this.fabRootView = fabRootView;
    }

    /**
     * The page's date keeps today's time of day, e.g. position TODAY_POSITION - 1 is yesterday
     * at the same time.
     */
    public Date getDate(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_YEAR, position - TODAY_POSITION);
        return calendar.getTime();
    }

    @Override
    public Fragment getItem(int position) {
        return HistoryPage.newInstance(getDate(position), fabRootView);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(getDate(position));
    }

    /**
     * Moves the floating action menu to the page in front: the previous page stops being main and
     * the new one attaches the menu listeners (or does so itself once its view exists).
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != mainPage) {
            if (mainPage != null) {
                mainPage.isMain = false;
            }
            mainPage = (HistoryPage) object;
            mainPage.isMain = true;
            mainPage.setFabListeners();
        }
    }
}
