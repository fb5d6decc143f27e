package ru.sollenix.gymapplib.training;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.programcatalog.MockProgram;

/**
 * One page per program: the user's Programs or catalog MockPrograms, titled with the program name.
 */
public class ProgramPagerAdapter extends FragmentStatePagerAdapter {

    private final List<?> programs;

    public ProgramPagerAdapter(FragmentManager fm, List<?> programs) {
        super(fm);
        this.programs = programs;
    }

    /**
     * A new page for the program at this position; its program is set at once, so getmProgram
     * works before the page is attached.
     */
    @Override
    public Fragment getItem(int position) {
        return ProgramItemFragment.newInstance(programs.get(position));
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object program = programs.get(position);
        if (program instanceof MockProgram) {
            return ((MockProgram) program).getName();
        }
        return ((Program) program).getLocalisedName();
    }

    public MockProgram getMockProgramByPosition(int position) {
        return (MockProgram) programs.get(position);
    }

    public Program getProgramByPosition(int position) {
        return (Program) programs.get(position);
    }
}
