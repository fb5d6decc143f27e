/*
 * Keeps the exercise id, day id and catalog flag from the intent; the exercise's measures decide
 * whether one or two inputs are shown. showSets repeats the lookup of today's training and of this
 * exercise's entry on every refresh, so the list follows the database. addSet uses the same
 * lookups and creates the training and the entry only when they are missing, then stores the set
 * and refreshes. Temporal measures are typed in seconds, kept in milliseconds and shown as m:ss.
 */
package ru.sollenix.gymapplib.result;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;

/**
 * The results of one exercise ("ex_id") of a program day ("tr_id", a catalog day when "is_mock")
 * today: the sets recorded so far and inputs for the exercise's measures to record the next set.
 * The first set creates today's training of that day in the diary.
 */
public class ResultActivity extends AbstractAnimateTransitionActivity {

    private DBHelper db;
    private long exerciseId;
    private long dayId;
    /**
     * Trainings are matched on this flag as well as on the day id, so a catalog day and a user day
     * with the same id stay apart.
     */
    private boolean isMock;
    /**
     * Index 0 feeds the first input and value1, index 1 feeds the second input and value2; any
     * further measures get no input.
     */
    private List<Measure> measures;
    private EditText value1Input;
    private EditText value2Input;
    private ArrayAdapter<String> setsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        db = DBHelper.getInstance(AndroidApplication.getAppContext());
        // Missing extras default to 0 and false.
        exerciseId = getIntent().getLongExtra("ex_id", 0L);
        dayId = getIntent().getLongExtra("tr_id", 0L);
        isMock = getIntent().getBooleanExtra("is_mock", false);

        Exercise exercise = db.READ.getExerciseById(exerciseId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An unknown exercise leaves the title empty rather than failing.
        getSupportActionBar().setTitle(exercise != null ? exercise.getLocalisedName() : "");

        measures = db.READ.getMeasuresInExercise(exerciseId);
        value1Input = (EditText) findViewById(R.id.value1_input);
        value2Input = (EditText) findViewById(R.id.value2_input);
        ((TextView) findViewById(R.id.first_value)).setText(measureLabel(0));
        // With a single measure the second label and input are hidden, and addSet stores 0 as
        // value2.
        if (measures.size() > 1) {
            ((TextView) findViewById(R.id.second_value)).setText(measureLabel(1));
        } else {
            findViewById(R.id.second_value).setVisibility(View.GONE);
            value2Input.setVisibility(View.GONE);
        }

        setsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.sets_list)).setAdapter(setsAdapter);
        findViewById(R.id.add_set_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSet();
            }
        });
        showSets();
    }

    private String measureLabel(int index) {
        // This guard lets an exercise with no measures show an empty first label instead of
        // throwing.
        if (index >= measures.size()) {
            return "";
        }
        Measure measure = measures.get(index);
        return measure.getType() == MeasureType.Temporal
                ? getString(R.string.measure_in_seconds, measure.getLocalisedName())
                : measure.getLocalisedName();
    }

    /**
     * Today's training of this day, or null before its first set.
     */
    private Training findTodayTraining() {
        // Today's window runs from local midnight to the next local midnight; Calendar.add carries
        // over a month or year end.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long from = start.getTimeInMillis();
        start.add(Calendar.DAY_OF_MONTH, 1);
        for (Training training : db.READ.getTrainingStampInIntervalWithTrainingSet(from, start.getTimeInMillis())) {
            // The null check on the day id avoids unboxing a null; the first matching training is
            // the one used.
            if (training.getDayId() != null && training.getDayId() == dayId && training.getCatalogProgram() == isMock) {
                return training;
            }
        }
        return null;
    }

    private TrainingToExercise findEntry(Training training) {
        if (training == null) {
            return null;
        }
        for (TrainingToExercise tte : training.getTrainingToExerciseList()) {
            if (tte.getExerciseId() == exerciseId) {
                return tte;
            }
        }
        return null;
    }

    private void showSets() {
        setsAdapter.clear();
        TrainingToExercise tte = findEntry(findTodayTraining());
        if (tte == null) {
            return;
        }
        List<TrainingExSet> sets = tte.getTrainingSets();
        for (int i = 0; i < sets.size(); i++) {
            TrainingExSet set = sets.get(i);
            // A set reads like "1.  80  ×  10", numbered from 1 in stored order.
            String text = (i + 1) + ".  " + format(set.getValue1(), 0);
            if (measures.size() > 1) {
                text += "  ×  " + format(set.getValue2(), 1);
            }
            setsAdapter.add(text);
        }
    }

    /**
     * Temporal values (milliseconds) read as m:ss, others as plain numbers without a zero
     * fraction: 95000 ms gives "1:35", 80.0 gives "80", 82.5 gives "82.5".
     */
    private String format(Double value, int measureIndex) {
        double v = value == null ? 0 : value;
        if (measureIndex < measures.size() && measures.get(measureIndex).getType() == MeasureType.Temporal) {
            // Minutes are not wrapped into hours: 3,700,000 ms gives "61:40"; any fraction of a
            // millisecond is dropped by the cast.
            long millis = (long) v;
            return String.format(Locale.getDefault(), "%d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
        }
        // A whole number prints without ".0"; any other value uses Double.toString.
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * The typed number, converted to milliseconds for a temporal measure; null when empty or not
     * a number.
     */
    private Double readValue(EditText input, int measureIndex) {
        // A decimal comma is turned into a point, so "82,5" parses as 82.5.
        String text = input.getText().toString().trim().replace(',', '.');
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            double value = Double.parseDouble(text);
            if (measureIndex < measures.size() && measures.get(measureIndex).getType() == MeasureType.Temporal) {
                // Temporal measures are typed in seconds: typing 95 stores 95000.
                value = value * 1000;
            }
            return value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void addSet() {
        Double value1 = readValue(value1Input, 0);
        // With one measure value2 is fixed at 0, so only the first input can fail the check below.
        Double value2 = measures.size() > 1 ? readValue(value2Input, 1) : Double.valueOf(0);
        if (value1 == null || value2 == null) {
            (value1 == null ? value1Input : value2Input).setError(getString(R.string.enter_a_number));
            return;
        }
        long now = System.currentTimeMillis();
        // Looked up again instead of cached, so a new set joins the training already recorded for
        // this day earlier today.
        Training training = findTodayTraining();
        Long trainingId = training != null ? training.getId()
                : db.WRITE.insertTraining(dayId, isMock ? 1L : 0L, now, dayName(), 1L);
        // findEntry returns null for a training that was just created, so an entry is always
        // inserted then; its position is the training's current entry count, which places the
        // exercise last.
        TrainingToExercise tte = findEntry(training);
        Long tteId = tte != null ? tte.getId()
                : db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exerciseId, trainingId,
                db.READ.getTrainingToExerciseCount(trainingId), false, null, null));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tteId, now, value1, value2));
        AndroidApplication.getInstance().delayedSync();
        // The list is rebuilt from the database, so it shows the set just stored.
        showSets();
    }

    private String dayName() {
        // Catalog days are read from the bundled catalog and user days from the database; either
        // lookup gives null for an unknown id.
        if (isMock) {
            MockProgramDay day = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(dayId);
            return day != null ? day.getName() : null;
        }
        ProgramDay day = db.READ.getProgramDayById(dayId);
        return day != null ? day.getLocalisedName() : null;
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
