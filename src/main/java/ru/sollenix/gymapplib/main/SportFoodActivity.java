/*
 * Lists each sport food with all its recorded values and lets a tap record a new one. onCreate
 * wires the list and calls refresh, which reloads foods and every value and builds one row per
 * food in foods order. A tap looks up foods by position and builds a new value with two zero
 * entries whose wheel settings come from the food; on confirm it is inserted and the list
 * refreshed. foods is shared by refresh and the click handler, so both rely on the same order.
 */
package ru.sollenix.gymapplib.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.EditSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.utils.FormatUtils;

/**
 * Sport food: every food with its recorded values, newest first. Tapping a food adds a value for
 * now through EditSportFoodFragmentDialog.
 */
public class SportFoodActivity extends DrawerScreenActivity {

    private DBHelper dbHelper;
    private ListView listView;
    /**
     * Indexed by clicked row position and refilled by each refresh together with a new adapter.
     */
    private final List<SportFood> foods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = DBHelper.getInstance(this);
        setContentView(R.layout.activity_values_list);
        setupDrawer(R.id.llFood);
        setTitle(R.string.drawer_food);

        listView = (ListView) findViewById(R.id.values_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addValue(foods.get(position));
            }
        });
        refresh();
    }

    /**
     * As on the calendar page: both values start at 0 on wheels whose step and maximum come from
     * the food definition.
     */
    private void addValue(SportFood sportFood) {
        List<ValueData> values = new ArrayList<>();
        // The first and second entries each take their own preset, measure, wheel step and maximum
        // from the food definition.
        values.add(new ValueData(0, SportFoodMapping.valueOf(sportFood.getFirstValuePresetName()),
                wheelMeasure(sportFood.getFirstValueMeasureId(), sportFood.getFirstValueWheelStep(), sportFood.getFirstValueMaxWheelValue())));
        values.add(new ValueData(0, SportFoodMapping.valueOf(sportFood.getSecondValuePresetName()),
                wheelMeasure(sportFood.getSecondValueMeasureId(), sportFood.getSecondValueWheelStep(), sportFood.getSecondValueMaxWheelValue())));
        // The value has no id yet and takes the current time as its create date.
        SportFoodValue value = new SportFoodValue(null, values, null, sportFood.getId(), Calendar.getInstance().getTime());
        boolean isCallHistoryPage = false;
        // Only a confirm callback is given, so the database is written only from positiveClick.
        EditSportFoodFragmentDialog.newCreateInstance(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // The dialog hands back the edited value under the key value; it is inserted
                // because it has no stored row yet.
                dbHelper.WRITE.insertSportFoodValue((SportFoodValue) map.get("value"));
                refresh();
            }
        }, sportFood, value, isCallHistoryPage).show(getSupportFragmentManager(), "");
    }

    /**
     * Loads the stored measure, then makes it numeric and sets its step and maximum on the
     * returned object before the dialog uses it; a step of 5 and a maximum of 300 end up as those
     * two fields.
     */
    private Measure wheelMeasure(Long measureId, double step, double max) {
        Measure measure = dbHelper.READ.getMeasureById(measureId);
        measure.setType(MeasureType.Numeric);
        measure.setStep(step);
        measure.setMax(max);
        return measure;
    }

    /**
     * Reloads the foods and lists each one's values under its name, one line per value.
     */
    private void refresh() {
        foods.clear();
        foods.addAll(dbHelper.READ.getSportFoodList());

        // Every value over the whole time range is read once and then scanned for each food, so
        // the work grows with foods times values.
        List<SportFoodValue> values = dbHelper.READ.getSportFoodValuesInInterval(0L, Long.MAX_VALUE);
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        List<Map<String, String>> rows = new ArrayList<>();
        for (SportFood food : foods) {
            StringBuilder lines = new StringBuilder();
            // Walking from the end reverses the order the query returns the values in.
            for (int i = values.size() - 1; i >= 0; i--) {
                SportFoodValue value = values.get(i);
                // Ids are compared with equals, so equal Long values match even when they are
                // distinct objects.
                if (value.getSportFoodId().equals(food.getId())) {
                    // A newline goes only between entries, never before the first, so the second
                    // text line shows one value per line.
                    if (lines.length() > 0) lines.append('\n');
                    lines.append(dateFormat.format(value.getCreateDate())).append(": ").append(FormatUtils.getPrettyValues(value.getValues()));
                }
            }
            Map<String, String> row = new HashMap<>();
            row.put("name", food.getName());
            // An empty builder means no value matched this food.
            row.put("values", lines.length() == 0 ? getString(R.string.no_values_yet) : lines.toString());
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "values"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
