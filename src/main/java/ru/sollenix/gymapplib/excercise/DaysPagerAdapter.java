package ru.sollenix.gymapplib.excercise;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;

/**
 * One page per program day (ProgramDay of a user's program or MockProgramDay of a catalog one),
 * titled with the day's name. The activity picks the starting page itself.
 */
public class DaysPagerAdapter extends FragmentStatePagerAdapter {

    private final List<?> days;

    public DaysPagerAdapter(FragmentManager fm, TrainingDayActivity activity, MockProgramObject mockProgramObject,
                            List<?> days, int position) {
        super(fm);
        this.days = days;
    }

    @Override
    public Fragment getItem(int position) {
        return DayExercisesFragment.newInstance(days.get(position));
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object day = days.get(position);
        if (day instanceof MockProgramDay) {
            return ((MockProgramDay) day).getName();
        }
        return ((ProgramDay) day).getLocalisedName();
    }

    public Object getDayByPosition(int position) {
        return days.get(position);
    }
}
