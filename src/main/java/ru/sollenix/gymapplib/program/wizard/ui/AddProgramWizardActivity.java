/*
 * A two-page ViewFlipper wizard whose state lives in fields: the name input, five tag spinners and
 * two lists of day names. onCreate fills the spinners and the stored day names from the edited
 * program, if there is one. On page 0 the Next button checks the name and flips to page 1. On page
 * 1 it calls save, sets the result and finishes. save maps each spinner position back to an enum
 * constant or null, replaces the program row, then inserts only the days typed during this visit.
 * Back and the toolbar arrow both step from page 1 to page 0 before leaving the screen.
 */
package ru.sollenix.gymapplib.program.wizard.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.program.DaysPerWeek;
import ru.sollenix.gymapplib.db.entity.program.MainGoalTag;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.db.entity.program.TargetGender;
import ru.sollenix.gymapplib.db.entity.program.TrainingLevel;
import ru.sollenix.gymapplib.db.entity.program.WorkoutType;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;

/**
 * Two steps to create a user program: its name and tags, then its days. Started with the extra
 * "launched for edit program" (a program id) it edits that program: the name and tags are
 * replaced and new days are added after the existing ones. Finishing stores everything and
 * returns RESULT_OK.
 */
public class AddProgramWizardActivity extends AbstractAnimateTransitionActivity {

    /**
     * The extra's value is read as a long program id; without this extra program stays null and
     * the screen creates a new program.
     */
    static final String EXTRA_EDIT_PROGRAM = "launched for edit program";

    /**
     * Shared helper taken from the application context in onCreate; its READ and WRITE members
     * serve every lookup and store on this screen.
     */
    private DBHelper db;
    /** The program being edited, null when creating one. */
    private Program program;
    private ViewFlipper flipper;
    private EditText nameInput;
    private EditText dayNameInput;
    private Button nextButton;
    private Spinner goalSpinner;
    private Spinner levelSpinner;
    private Spinner workoutSpinner;
    private Spinner daysPerWeekSpinner;
    private Spinner genderSpinner;
    /** Days shown on the second step: the stored ones first, then the new ones. */
    private final List<String> dayNames = new ArrayList<>();
    /**
     * Only the names typed during this visit; save inserts these and never the stored ones that
     * dayNames also holds, so stored days are not written twice.
     */
    private final List<String> newDayNames = new ArrayList<>();
    /**
     * Built directly over dayNames, so any change to that list must be followed by
     * notifyDataSetChanged for the list view to show it.
     */
    private ArrayAdapter<String> daysAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_program_wizard);
        db = DBHelper.getInstance(AndroidApplication.getAppContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        flipper = (ViewFlipper) findViewById(R.id.wizard_flipper);
        nameInput = (EditText) findViewById(R.id.program_name);
        dayNameInput = (EditText) findViewById(R.id.day_name);
        nextButton = (Button) findViewById(R.id.wizard_next_btn);

        // Each spinner holds "not set" at position 0 and the constant with ordinal n-1 at position
        // n; select and selected both depend on this offset.
        goalSpinner = setupSpinner(R.id.spinner_main_goal, labels(MainGoalTag.values()));
        levelSpinner = setupSpinner(R.id.spinner_training_level, labels(TrainingLevel.values()));
        workoutSpinner = setupSpinner(R.id.spinner_workout_type, labels(WorkoutType.values()));
        daysPerWeekSpinner = setupSpinner(R.id.spinner_days_per_week, labels(DaysPerWeek.values()));
        genderSpinner = setupSpinner(R.id.spinner_target_gender, labels(TargetGender.values()));

        // Only when the extra is present is the program looked up; getLongExtra's default of 0 is
        // never used, because hasExtra is checked first.
        if (getIntent().hasExtra(EXTRA_EDIT_PROGRAM)) {
            program = db.READ.getProgramById(getIntent().getLongExtra(EXTRA_EDIT_PROGRAM, 0L));
        }
        if (program != null) {
            getSupportActionBar().setTitle(R.string.edit_program);
            nameInput.setText(program.getLocalisedName());
            // A program without a tag table leaves every spinner on "not set".
            TagTable tags = program.getTagTable();
            if (tags != null) {
                select(goalSpinner, tags.getMainGoalTag());
                select(levelSpinner, tags.getTrainingLevel());
                select(workoutSpinner, tags.getWorkoutType());
                select(daysPerWeekSpinner, tags.getDaysPerWeek());
                select(genderSpinner, tags.getTargetGender());
            }
            // Stored days are added before the adapter is built, so they appear first and addDay
            // appends new ones after them.
            for (ProgramDay day : db.READ.getProgramDayList(program.getId(), false)) {
                dayNames.add(day.getLocalisedName());
            }
        } else {
            getSupportActionBar().setTitle(R.string.new_program);
        }

        daysAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dayNames);
        ((ListView) findViewById(R.id.wizard_days_list)).setAdapter(daysAdapter);

        findViewById(R.id.add_day_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDay();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.wizard_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Labels of a tag enum, after a first "not set" entry.
     */
    private List<String> labels(Enum<?>[] values) {
        List<String> result = new ArrayList<>();
        result.add(getString(R.string.not_set));
        for (Enum<?> value : values) {
            result.add(getString(labelId(value)));
        }
        return result;
    }

    /**
     * The last branch casts without a check, so labels must only receive one of the five tag
     * enums; any other enum fails with ClassCastException.
     */
    private static int labelId(Enum<?> value) {
        if (value instanceof MainGoalTag) return ((MainGoalTag) value).getStringResId();
        if (value instanceof TrainingLevel) return ((TrainingLevel) value).getStringResId();
        if (value instanceof WorkoutType) return ((WorkoutType) value).getStringResId();
        if (value instanceof DaysPerWeek) return ((DaysPerWeek) value).getStringResId();
        return ((TargetGender) value).getStringResId();
    }

    private Spinner setupSpinner(int id, List<String> labels) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    private static void select(Spinner spinner, Enum<?> value) {
        // Example: a level constant with ordinal 1 selects position 2, and a null tag selects "not
        // set" at 0.
        spinner.setSelection(value == null ? 0 : value.ordinal() + 1);
    }

    /**
     * The chosen constant, or null for "not set".
     */
    private static <E> E selected(Spinner spinner, E[] values) {
        int position = spinner.getSelectedItemPosition();
        // Both position 0 ("not set") and -1 (nothing selected) give null; position 3 gives
        // values[2].
        return position <= 0 ? null : values[position - 1];
    }

    void addDay() {
        // Trimming makes a whitespace-only name count as empty; repeated day names are accepted.
        String name = dayNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            dayNameInput.setError(getString(R.string.enter_a_name));
            return;
        }
        newDayNames.add(name);
        dayNames.add(name);
        daysAdapter.notifyDataSetChanged();
        dayNameInput.setText("");
    }

    void next() {
        // The flipper's displayed page is the wizard step: page 0 holds the name and tags, page 1
        // holds the days.
        if (flipper.getDisplayedChild() == 0) {
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                nameInput.setError(getString(R.string.enter_a_name));
                return;
            }
            // Another program's name is refused, as in the program name dialogs; an edited
            // program keeps its own.
            String error = program != null && name.equalsIgnoreCase(program.getLocalisedName().trim())
                    ? null : new TrainingExistValidator().validate(this, name);
            if (error != null) {
                nameInput.setError(error);
                return;
            }
            // Tags are not checked, so every spinner may stay on "not set".
            flipper.setDisplayedChild(1);
            nextButton.setText(R.string.finish);
        } else {
            // save runs synchronously on the UI thread before the result is set, so the caller
            // sees RESULT_OK only after the writes have been made.
            save();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Stores the program with its tags (a new one, or over the edited one keeping its photo) and
     * appends the new days. Returns the program id.
     */
    long save() {
        TagTable tags = new TagTable();
        tags.setMainGoalTag(selected(goalSpinner, MainGoalTag.values()));
        tags.setTrainingLevel(selected(levelSpinner, TrainingLevel.values()));
        tags.setWorkoutType(selected(workoutSpinner, WorkoutType.values()));
        tags.setDaysPerWeek(selected(daysPerWeekSpinner, DaysPerWeek.values()));
        tags.setTargetGender(selected(genderSpinner, TargetGender.values()));

        String name = nameInput.getText().toString().trim();
        // For an edit, the existing id, preset name and photo bytes are passed back in so
        // replacing the row keeps them; for a new program they are null. The returned id is the
        // one the new days attach to.
        long programId = db.WRITE.replaceProgram(db.getWritableDatabase(),
                program != null ? program.getId() : null,
                name,
                program != null ? program.getPresetName() : null,
                false,
                false,
                null,
                System.currentTimeMillis(),
                program != null ? program.getPhotoBytes() : null,
                tags);

        for (String dayName : newDayNames) {
            ProgramDay day = new ProgramDay();
            day.setProgramId(programId);
            day.setName(dayName);
            day.setDescription("");
            // The sort id is the program's day count, read again before each insert, so each new
            // day is placed after the days stored at that moment.
            day.setSortId((long) db.READ.getProgramDayCount(programId));
            db.WRITE.replaceProgramDay(day);
        }
        // Sync is requested once, after the program and all new days are written.
        AndroidApplication.getInstance().delayedSync();
        return programId;
    }

    /**
     * Back from the days step returns to the name step.
     */
    @Override
    public void onBackPressed() {
        // Going back to page 0 keeps the days typed so far in newDayNames; they are still saved if
        // the user moves forward and finishes.
        if (flipper.getDisplayedChild() == 1) {
            flipper.setDisplayedChild(0);
            nextButton.setText(R.string.next);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow goes through onBackPressed, so it also steps back from the days page
        // before closing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
