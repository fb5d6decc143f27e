package ru.sollenix.gymapplib.main;

import android.os.Bundle;

import ru.sollenix.gymapplib.R;

/**
 * The diary's exercise catalog: the guide's exercise tab (ExercisePageFragment) under the
 * drawer.
 */
public class ExerciseMainActivity extends DrawerScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_main);
        setupDrawer(R.id.llExercises);
        setTitle(R.string.drawer_exercises);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, ExercisePageFragment.newInstance())
                    .commit();
        }
    }
}
