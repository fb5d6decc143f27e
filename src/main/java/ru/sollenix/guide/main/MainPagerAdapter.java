/*
 * Supplies the three pages of MainActivity's pager: exercises, programs and calculators, in that
 * order. getItem builds a new fragment for each position, and getPageTitle reads the matching
 * label from the activity's string resources. A position outside 0 to 2 gets the exercises
 * fragment and an empty title.
 */
package ru.sollenix.guide.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import ru.sollenix.guide.CalcMainFragment;
import ru.sollenix.gymapplib.main.ExercisePageFragment;
import ru.sollenix.gymguide.R;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private final static String TAG = "GG.MainFragmentPagerA";
    /**
     * Must match the number of cases in getItem and getPageTitle, because the pager asks only for
     * positions below this count.
     */
    private final static int PAGE_COUNT = 3;

    private FragmentManager fm;
    private Context context;
    private ViewPager viewPager;


    public MainPagerAdapter(FragmentManager fm, final MainActivity activity) {
        super(fm);
        this.fm = fm;
        this.context = activity;
        // Reads the pager from the activity's layout under R.id.viewPager.
        this.viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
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
                fragment =  ProgramPageFragment.newInstance();
                break;
            case 2:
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
                title = context.getResources().getString(R.string.programs);
                break;
            case 2:
                title = context.getResources().getString(R.string.calculators);
                break;
        }

        Log.d(TAG, title);
        return title;
    }


}
