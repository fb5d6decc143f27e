package ru.sollenix.gymapplib.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.history.HistoryPagerAdapter;

/**
 * The diary calendar: one HistoryPage per day, opened on today. Swiping changes the day and the
 * toolbar shows the date; the floating action menu (fab_root) belongs to the page in front.
 */
public class CalendarMainActivity extends DrawerScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages read the diary through DBHelper.getInstance(), so it must exist first.
        DBHelper.getInstance(this);
        setContentView(R.layout.activity_calendar_main);
        setupDrawer(R.id.llCalender);

        final HistoryPagerAdapter adapter = new HistoryPagerAdapter(getSupportFragmentManager(), findViewById(R.id.fab_root));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(adapter.getPageTitle(position));
            }
        });
        pager.setCurrentItem(HistoryPagerAdapter.TODAY_POSITION, false);
        setTitle(adapter.getPageTitle(HistoryPagerAdapter.TODAY_POSITION));
    }
}
