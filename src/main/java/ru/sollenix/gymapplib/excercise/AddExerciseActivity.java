/*
 * Shows the exercise catalog as an expandable list grouped by muscle group, filtered through the
 * search view, and turns a tap on an exercise into a database insert. onCreate reads the two
 * intent extras that choose the target, builds the adapter from the catalog, and wires up the
 * click and search listeners. addExercise does the write, queues a sync and sets RESULT_OK. The
 * screen stays open after an add, so each further tap inserts another row.
 */
package ru.sollenix.gymapplib.excercise;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.CatalogSearchListener;
import ru.sollenix.gymapplib.customview.itemadapter.ExpListCatalogAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;

/**
 * The exercise catalog by muscle group, with search. A tap on an exercise appends it to the
 * program day given as "tr_id" or, when "training_idd" is given, to that training of the diary.
 */
public class AddExerciseActivity extends AbstractAnimateTransitionActivity {

    private ExpandableListView listView;
    private ExpListCatalogAdapter adapter;
    /**
     * The program day id comes from "tr_id" and is 0 when the extra is missing. It is used only
     * when trainingId is null.
     */
    private long dayId;
    /**
     * Null unless the intent carries "training_idd". hasExtra is checked because getLongExtra
     * cannot tell a missing extra from a stored 0.
     */
    private Long trainingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exercise);

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_exercise);

        dayId = getIntent().getLongExtra("tr_id", 0L);
        trainingId = getIntent().hasExtra("training_idd") ? getIntent().getLongExtra("training_idd", 0L) : null;

        List<Catalog> catalog = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getCatalogList();
        listView = (ExpandableListView) findViewById(R.id.exercise_list);
        // The adapter gets a copy of the list, while the search listener keeps the original
        // catalog to filter from.
        adapter = new ExpListCatalogAdapter(this, new ArrayList<>(catalog), null);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                addExercise((Exercise) adapter.getChild(groupPosition, childPosition));
                // Returning true marks the click as handled.
                return true;
            }
        });

        SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new CatalogSearchListener(catalog, adapter, listView));
    }

    void addExercise(Exercise exercise) {
        DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        if (trainingId != null) {
            // The training's current row count becomes the new row's position. For example, with
            // rows at positions 0, 1 and 2, the new one goes to 3, after them.
            long position = db.READ.getTrainingToExerciseCount(trainingId);
            db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trainingId, position, false, null, null));
        } else {
            db.WRITE.insertExerciseInProgramDayAtEnd(dayId, exercise.getId());
        }
        AndroidApplication.getInstance().delayedSync();
        // RESULT_OK is set on every add even though the screen stays open, so the caller learns of
        // the change once the user leaves.
        setResult(RESULT_OK);
        Toast.makeText(this, getString(R.string.exercise_x_added, exercise.getLocalisedName()), Toast.LENGTH_SHORT).show();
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
