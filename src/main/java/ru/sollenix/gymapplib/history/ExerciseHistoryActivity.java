/*
 * Loads every diary entry of one exercise into a ListView and handles the adapter's edit and
 * remove callbacks. Each change is written through DBHelper, after which refresh builds a new
 * adapter from a fresh query, so the list shows what was just stored. When there are no entries,
 * the empty_text view is shown instead.
 */
package ru.sollenix.gymapplib.history;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.ExerciseHistoryAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.HistoryAdapterClickListener;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;

/**
 * Every training in which the exercise "ex_id" was done, newest first, with its sets. An entry's
 * comment can be changed and an entry removed with its sets.
 */
public class ExerciseHistoryActivity extends AbstractAnimateTransitionActivity implements HistoryAdapterClickListener {

    private DBHelper db;
    private long exerciseId;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_history);
        db = DBHelper.getInstance(AndroidApplication.getAppContext());
        // A missing "ex_id" gives 0. When no exercise has the id, the title falls back to an empty
        // string.
        exerciseId = getIntent().getLongExtra("ex_id", 0L);

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Exercise exercise = db.READ.getExerciseById(exerciseId);
        getSupportActionBar().setTitle(exercise != null ? exercise.getLocalisedName() : "");

        listView = (ListView) findViewById(R.id.history_list);
        listView.setEmptyView(findViewById(R.id.empty_text));
        refresh();
    }

    private void refresh() {
        // Each refresh builds a new adapter over a fresh query. The activity itself receives the
        // adapter's edit and remove clicks.
        ExerciseHistoryAdapter adapter = new ExerciseHistoryAdapter(this, db.READ.getTrainingToExercisesOfExercise(exerciseId));
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void clickEditTteComment(Long tteId, String text) {
        db.WRITE.updateTrainingToExerciseComment(tteId, text);
        // The edited comment is queued for sync before the list reloads.
        AndroidApplication.getInstance().delayedSync();
        refresh();
    }

    @Override
    public void clickRemoveTrainingSetListFromStamp(Long tteId) {
        // Removes the entry together with its sets, then reloads the list.
        db.WRITE.removeTrainingToExercise(tteId);
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
