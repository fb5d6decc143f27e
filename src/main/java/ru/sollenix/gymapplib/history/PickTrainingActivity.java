/*
 * Runs a two-step picker in one ExpandableListView. showPrograms lists programs grouped by
 * category, and pickExercisesFromDay replaces that with the chosen program's days and their
 * exercises, all groups expanded. pickedProgram records which step is shown, and it drives both
 * the back key and whether enter saves anything. saveTrainings reads the exercise adapter's data
 * and checks side by side and resolves catalog exercises to local ones by master id. It creates a
 * training only for a day with at least one ticked exercise that resolves.
 */
package ru.sollenix.gymapplib.history;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.PickExercisesExpandableListAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.PickProgramExpandableListAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.MockProgramToTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;

/**
 * Adds a training from a program to the diary day "training_date" (millis): first a program is
 * picked (the user's or a catalog one), then exercises of its days are ticked; "enter" stores one
 * training per day with ticked exercises and returns RESULT_OK.
 */
public class PickTrainingActivity extends AbstractAnimateTransitionActivity {

    public ExpandableListView expListView;
    /**
     * Kept so that showPrograms can hide enter. It is null until onCreateOptionsMenu runs, which
     * comes after the first showPrograms in onCreate; that is why onCreateOptionsMenu hides enter
     * itself.
     */
    public Menu menu;

    private DBHelper db;
    private long trainingDate;
    private PickProgramExpandableListAdapter programAdapter;
    private PickExercisesExpandableListAdapter exercisesAdapter;
    /** The program whose days are shown, null while a program is being picked. */
    private Object pickedProgram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_training);
        db = DBHelper.getInstance(AndroidApplication.getAppContext());
        // Without "training_date", the training is dated to the current moment.
        trainingDate = getIntent().getLongExtra("training_date", System.currentTimeMillis());

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        expListView = (ExpandableListView) findViewById(R.id.pick_list);
        showPrograms();
    }

    /**
     * The user's programs (tag id 0) and the catalog programs of each category.
     */
    private void showPrograms() {
        pickedProgram = null;
        getSupportActionBar().setTitle(R.string.pick_program);
        MockProgramObject catalog = CatalogProgramFactory.getInstance().fetchMockProgramObject();
        // The group order comes from this HashMap's key set, not from the order of
        // ProgramCategory.
        Map<MockProgramTag, List<?>> children = new HashMap<>();
        for (ProgramCategory category : ProgramCategory.values()) {
            if (category == ProgramCategory.MY_PROGRAM) {
                // The user's programs are grouped under a tag built here with id 0 and name
                // "my_program". That group's children are Program rows, while the catalog groups
                // hold MockProgram.
                MockProgramTag tag = new MockProgramTag();
                tag.setId(0L);
                tag.setName("my_program");
                children.put(tag, db.READ.getProgramList());
                continue;
            }
            for (MockProgramTag tag : catalog.getMockProgramTagList()) {
                // A category's group is the type-1 tag equal to the first of the category's tag
                // ids. Programs linked to any of its tag ids are collected under it; for example,
                // a category with tag ids [5, 7] gets a group for tag 5 holding programs linked to
                // 5 or 7.
                if (tag.getTypeId() == 1 && category.getProgramTagIds().get(0).equals(tag.getId())) {
                    List<Long> ids = new ArrayList<>();
                    for (MockProgramToTag link : catalog.getMockProgramToTagList()) {
                        if (category.getProgramTagIds().contains(link.getTagId())) {
                            ids.add(link.getProgramId());
                        }
                    }
                    List<MockProgram> programs = new ArrayList<>();
                    for (MockProgram program : catalog.getProgramList()) {
                        // ids can hold a program twice when it has several of the category's tags.
                        // Each program is still added only once, because the loop runs over the
                        // program list.
                        if (ids.contains(program.getId())) {
                            programs.add(program);
                        }
                    }
                    children.put(tag, programs);
                }
            }
        }
        programAdapter = new PickProgramExpandableListAdapter(this, new ArrayList<>(children.keySet()), children);
        expListView.setAdapter(programAdapter);
        // Enter is hidden while programs are listed.
        if (menu != null) {
            menu.findItem(R.id.action_enter).setVisible(false);
        }
    }

    /**
     * Shows the days of the program (a MockProgram or a Program) with their exercises to tick.
     */
    public void pickExercisesFromDay(Object program) {
        pickedProgram = program;
        ArrayList<Pair<Object, ArrayList<Object>>> data = new ArrayList<>();
        if (program instanceof MockProgram) {
            MockProgramObject catalog = CatalogProgramFactory.getInstance().fetchMockProgramObject();
            getSupportActionBar().setTitle(((MockProgram) program).getName());
            for (MockProgramDay day : catalog.getProgramDayList()) {
                // Catalog days and their exercises are filtered from the whole catalog, by program
                // id and then by day id, keeping catalog order.
                if (day.getProgramId().equals(((MockProgram) program).getId())) {
                    ArrayList<Object> exercises = new ArrayList<>();
                    for (MockProgramExercise exercise : catalog.getMockProgramExercisesList()) {
                        if (exercise.getDayId().equals(day.getId())) {
                            exercises.add(exercise);
                        }
                    }
                    data.add(new Pair<Object, ArrayList<Object>>(day, exercises));
                }
            }
        } else {
            getSupportActionBar().setTitle(((Program) program).getLocalisedName());
            for (ProgramDay day : db.READ.getProgramDayList(((Program) program).getId(), false)) {
                ArrayList<Object> exercises = new ArrayList<>();
                for (Long id : db.READ.getExerciseIdsInTraining(day.getId())) {
                    Exercise exercise = db.READ.getExerciseById(id);
                    // Exercises missing from the database are left out of the day.
                    if (exercise != null) {
                        exercises.add(exercise);
                    }
                }
                data.add(new Pair<Object, ArrayList<Object>>(day, exercises));
            }
        }
        exercisesAdapter = new PickExercisesExpandableListAdapter(this, data);
        expListView.setAdapter(exercisesAdapter);
        // Every day starts expanded, so all exercises can be ticked without opening groups.
        for (int i = 0; i < data.size(); i++) {
            expListView.expandGroup(i);
        }
    }

    /**
     * Stores one training at training_date for each day with ticked exercises, holding those
     * exercises in list order. Returns the number of trainings stored.
     */
    int saveTrainings() {
        int count = 0;
        boolean isMock = pickedProgram instanceof MockProgram;
        // checks is read in step with data, so the adapter must keep one check list per day, each
        // as long as that day's exercises.
        for (int i = 0; i < exercisesAdapter.data.size(); i++) {
            Object day = exercisesAdapter.data.get(i).first;
            List<Object> exercises = exercisesAdapter.data.get(i).second;
            Long trainingId = null;
            long position = 0;
            for (int j = 0; j < exercises.size(); j++) {
                if (!exercisesAdapter.checks.get(i).get(j)) {
                    continue;
                }
                Exercise exercise = exercises.get(j) instanceof Exercise ? (Exercise) exercises.get(j)
                        : db.READ.getExerciseFromCatalogByMasterId(((MockProgramExercise) exercises.get(j)).getExerciseId());
                // A catalog exercise with no local match is skipped and never creates a training.
                if (exercise == null) {
                    continue;
                }
                // The training is created on the first usable tick, so a day with nothing ticked
                // stores nothing. For example, ticks on days 1 and 3 of three give two trainings.
                if (trainingId == null) {
                    long dayId = isMock ? ((MockProgramDay) day).getId() : ((ProgramDay) day).getId();
                    String dayName = isMock ? ((MockProgramDay) day).getName() : ((ProgramDay) day).getLocalisedName();
                    // The second argument is 1 for a catalog day and 0 for a user's day.
                    trainingId = db.WRITE.insertTraining(dayId, isMock ? 1L : 0L, trainingDate, dayName, 1L);
                    count++;
                }
                // position counts only stored rows, so ticks at j = 0, 2 and 5 get positions 0, 1
                // and 2.
                db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trainingId, position++, false, null, null));
            }
        }
        return count;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pick_training_menu, menu);
        this.menu = menu;
        menu.findItem(R.id.action_enter).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_enter) {
            // Nothing is saved while programs are listed. With no ticks, the activity stays open
            // and sets no result.
            if (pickedProgram != null && saveTrainings() > 0) {
                AndroidApplication.getInstance().delayedSync();
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back from the days goes back to the programs.
     */
    @Override
    public void onBackPressed() {
        if (pickedProgram != null) {
            // showPrograms resets pickedProgram to null, so a second back closes the activity.
            showPrograms();
        } else {
            super.onBackPressed();
        }
    }
}
