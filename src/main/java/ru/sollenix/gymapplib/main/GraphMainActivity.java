/*
 * Draws a progress graph for one exercise or body parameter, or first lets the user pick one.
 * onCreate reads the type extra: a known type goes straight to showGraph, anything else goes to
 * showChoices, which hides the graph and fills the list with choices. A tap there detaches the
 * click listener and calls showGraph, which builds time and value pairs, hands the values to
 * GraphView and replaces the list with dated rows. The one ListView serves first for choices and
 * then for values.
 */
package ru.sollenix.gymapplib.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

/**
 * Progress graph. Extras "type" (TYPE_EXERCISE or TYPE_BODY_PARAM) and "entity_id" choose what to
 * draw; without them the list offers every exercise done in a training and every body parameter,
 * and a tap draws that one. Under the graph the values are listed with their dates.
 */
public class GraphMainActivity extends DrawerScreenActivity {

    /**
     * ExercisePageFragment sends TYPE_EXERCISE; 0 stands for no type.
     */
    public static final int TYPE_EXERCISE = 1;
    public static final int TYPE_BODY_PARAM = 2;

    private DBHelper dbHelper;
    private GraphView graphView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = DBHelper.getInstance(this);
        setContentView(R.layout.activity_graph_main);
        setupDrawer(R.id.llGraphs);
        setTitle(R.string.drawer_graphs);

        graphView = (GraphView) findViewById(R.id.graph);
        listView = (ListView) findViewById(R.id.values_list);

        // A launch without the extra reads 0, which is neither type, so the choice list is shown.
        int type = getIntent().getIntExtra("type", 0);
        if (type == TYPE_EXERCISE || type == TYPE_BODY_PARAM) {
            showGraph(type, getIntent().getLongExtra("entity_id", 0L));
        } else {
            showChoices();
        }
    }

    private void showChoices() {
        graphView.setVisibility(View.GONE);
        // Parallel lists: index i of types, ids and names describe list row i.
        final List<Integer> types = new ArrayList<>();
        final List<Long> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();

        // The LinkedHashSet keeps each exercise once, in the order trainings first use it; an
        // exercise entry with no sets is left out.
        Set<Long> exerciseIds = new LinkedHashSet<>();
        for (Training training : allTrainings()) {
            for (TrainingToExercise tte : training.getTrainingToExerciseList()) {
                if (!tte.getTrainingSets().isEmpty()) exerciseIds.add(tte.getExerciseId());
            }
        }
        // Exercises are listed first and body parameters after them, so row positions follow that
        // order.
        for (Long exerciseId : exerciseIds) {
            types.add(TYPE_EXERCISE);
            ids.add(exerciseId);
            names.add(dbHelper.READ.getExerciseById(exerciseId).getLocalisedName());
        }
        for (BodyParam param : dbHelper.READ.getBodyParamList()) {
            types.add(TYPE_BODY_PARAM);
            ids.add(param.getId());
            names.add(param.getName());
        }

        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removing the listener keeps taps on the value rows, which reuse this ListView,
                // from being read as choices.
                listView.setOnItemClickListener(null);
                showGraph(types.get(position), ids.get(position));
            }
        });
    }

    /**
     * An exercise gets one point per training it was done in: the best first value of its sets
     * (the second when a set has no first, e.g. reps only). A body parameter gets each value.
     */
    private void showGraph(int type, long entityId) {
        // Filled in step, so index i of times and values is one point.
        List<Long> times = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        String unit = "";
        if (type == TYPE_EXERCISE) {
            setTitle(dbHelper.READ.getExerciseById(entityId).getLocalisedName());
            for (Training training : allTrainings()) {
                Double best = null;
                for (TrainingToExercise tte : training.getTrainingToExerciseList()) {
                    // A training may hold the exercise more than once, and all its entries feed
                    // one best value: sets of 60, 70 and one with only 12 in the second value give
                    // 70.
                    if (tte.getExerciseId() != entityId) continue;
                    for (TrainingExSet set : tte.getTrainingSets()) {
                        Double value = set.getValue1() != null ? set.getValue1() : set.getValue2();
                        if (value != null && (best == null || value > best)) best = value;
                    }
                }
                // A training where no set has either value adds no point.
                if (best != null) {
                    times.add(training.getCreateTime());
                    values.add(best);
                }
            }
        } else {
            BodyParam param = dbHelper.READ.getBodyParamById(entityId);
            setTitle(param.getName());
            // The leading space separates number and unit in the rows; exercises get no unit.
            unit = " " + param.getUnit();
            // Only values with the parameter's custom flag are read, then filtered by id, and
            // values with a null number are skipped.
            for (BodyParamValue value : dbHelper.READ.getBodyParamValuesByPeriod(0L, Long.MAX_VALUE, param.isCustom())) {
                if (value.getBody_param_id() == entityId && value.getValue() != null) {
                    times.add(value.getCreate_date().getTime());
                    values.add(value.getValue());
                }
            }
        }

        graphView.setVisibility(View.VISIBLE);
        // GraphView stores this list itself rather than a copy of it.
        graphView.setValues(values);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // Each row is the formatted date, a colon, the value and the unit, such as a date
            // followed by ": 80.5 kg".
            rows.add(dateFormat.format(times.get(i)) + ": " + values.get(i) + unit);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private List<Training> allTrainings() {
        // Spans epoch 0 to Long.MAX_VALUE, so every training with its sets is returned.
        return dbHelper.READ.getTrainingStampInIntervalWithTrainingSet(0L, Long.MAX_VALUE);
    }
}
