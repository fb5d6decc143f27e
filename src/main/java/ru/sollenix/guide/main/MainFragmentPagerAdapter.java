/*
 * Supplies two pager pages, exercises and calculators, each built new by getItem for its position.
 * The tab title comes from the context's string resources. A position outside 0 and 1 gets the
 * exercises fragment and an empty title.
 */
package ru.sollenix.guide.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import ru.sollenix.guide.CalcMainFragment;
import ru.sollenix.gymapplib.main.ExercisePageFragment;
import ru.sollenix.gymguide.R;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    private final static String TAG = "GG.MainFragmentPagerA";
    /**
     * getItem and getPageTitle handle one case for each of these positions.
     */
    private final static int PAGE_COUNT = 2;

    private FragmentManager fm;
    private Context context;
    private ViewPager viewPager;


    public MainFragmentPagerAdapter(FragmentManager fm, final Activity activity) {
        super(fm);
        this.fm = fm;
        // The context is kept only to read title strings in getPageTitle.
        this.context = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, String.valueOf(position));
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = ExercisePageFragment.newInstance();
                break;
            case 1:
                fragment = CalcMainFragment.newInstance();
                break;
            // Out-of-range positions fall back to the exercises page.
            default:
                fragment = ExercisePageFragment.newInstance();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty for any position without a case.
        String title = "";
        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.exercises);
                break;
            case 1:
                title = context.getResources().getString(R.string.calculators);
                break;
        }

        Log.d(TAG, title);
        return title;
    }


}
