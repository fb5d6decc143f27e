/*
 * Builds history list rows from real DBHelper data and checks their text and their click handling.
 * Each test writes a record through db.WRITE, reads that day back through db.READ, passes it to an
 * adapter and inspects the returned view. One shared listener copies every map handed to
 * positiveClick into clicked, so the tests assert on its item_type and type keys and on the record
 * it carries. setUp gives each test a plain activity and a fixed local midnight as dayStart.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.item.SetItemAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.food.ValueData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class HistoryRowAdaptersTest {

    private Activity activity;
    private DBHelper db;
    private long dayStart;
    /**
     * Filled only by positiveClick, so it stays empty when a click does not reach the listener.
     */
    private final Map<String, Object> clicked = new HashMap<>();
    private final MapPositiveClickListener listener = new MapPositiveClickListener() {
        @Override
        public void positiveClick(Map<String, Object> map) {
            clicked.putAll(map);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = DBHelper.getInstance(activity);
        Calendar c = Calendar.getInstance();
        // Midnight of a fixed day with milliseconds cleared, so dayStart to dayStart + 86_400_000
        // covers that day.
        c.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        dayStart = c.getTimeInMillis();
    }

    /**
     * Puts the row into the activity's content view so it sits in a window, which the popup test
     * relies on.
     */
    private View attach(View row) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(row);
        return row;
    }

    @Test
    public void sportFoodPresetsMapToCaptionsAndEditModeTapEdits() {
        SportFood food = db.READ.getSportFoodByMasterId(1L);
        // Both values use the preset food's own preset names and measures: 30 for the first and
        // 120.5 for the second.
        List<ValueData> values = Arrays.asList(
                new ValueData(30, SportFoodMapping.valueOf(food.getFirstValuePresetName()), db.READ.getMeasureById(food.getFirstValueMeasureId())),
                new ValueData(120.5, SportFoodMapping.valueOf(food.getSecondValuePresetName()), db.READ.getMeasureById(food.getSecondValueMeasureId())));
        db.WRITE.insertSportFoodValue(new SportFoodValue(null, values, null, food.getId(), new java.util.Date(dayStart)));
        List<SportFoodValue> day = db.READ.getSportFoodValuesInInterval(dayStart, dayStart + 86_400_000L);

        // The fourth argument, true, puts the adapter in edit mode, where tapping the row reaches
        // the listener.
        SportFoodDayHistoryAdapter adapter = new SportFoodDayHistoryAdapter(null, activity, day, true, listener);
        View row = adapter.getView(0, null, null);
        // 30 prints without a fraction and 120.5 keeps one, and each value is followed by its
        // caption and unit on its own line.
        assertEquals("Portion: 30 grams\nCalories: 120.5 kcal",
                ((TextView) row.findViewById(R.id.sport_food_values)).getText().toString());

        row.performClick();
        // A tap in edit mode hands back item_type 1, type 1 and the very SportFoodValue instance
        // under "value".
        assertEquals(1, clicked.get("item_type"));
        assertEquals(1, clicked.get("type"));
        assertSame(day.get(0), clicked.get("value"));
    }

    @Test
    public void bodyParamRowShowsValueWithUnitAndPopupRemoveReachesListener() {
        // Value 80.5 for body parameter 1, stamped at dayStart.
        db.WRITE.replaceBodyParamValue(null, 1L, dayStart, 80.5, 0L, 0L, null);
        ArrayList<BodyParamValue> day = db.READ.getBodyParamValuesByPeriod(dayStart, dayStart + 86_400_000L, false);

        // With false (not edit mode), a plain row tap must reach nothing, so the only route to the
        // listener is the more_btn popup.
        BodyParamPairHistoryAdapter adapter = new BodyParamPairHistoryAdapter(null, activity, day, false, listener);
        View row = attach(adapter.getView(0, null, null));
        assertEquals("Weight", ((TextView) row.findViewById(R.id.param_name)).getText().toString());
        assertEquals("80.5 kg", ((TextView) row.findViewById(R.id.param_value)).getText().toString());

        row.performClick();
        assertEquals(0, clicked.size());
        row.findViewById(R.id.more_btn).performClick();
        // The second child of the popup content is the action expected to give item_type 0 and
        // type 2, with the value under "body_param_value".
        ViewGroup popup = (ViewGroup) Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        popup.getChildAt(1).performClick();
        assertEquals(0, clicked.get("item_type"));
        assertEquals(2, clicked.get("type"));
        assertSame(day.get(0), clicked.get("body_param_value"));
    }

    @Test
    public void editedSetValueIsWrittenAndBadTextIsIgnored() {
        Long trId = db.WRITE.insertTraining(0L, 0L, dayStart, "without routine", 1L);
        TrainingToExercise tte = new TrainingToExercise(null, 1L, trId, 0, false, null, null);
        db.WRITE.insertTrainingToExercise(tte);
        TrainingExSet set = new TrainingExSet(null, tte.getId(), dayStart, 60.0, 10.0);
        db.WRITE.insertTrainingExSet(set);

        // The set is handed to the adapter by addSet; the adapter is built from the exercise link
        // alone.
        SetItemAdapter adapter = new SetItemAdapter(activity, tte);
        adapter.addSet(set);
        // A real FrameLayout parent is passed so the row is inflated with layout parameters.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        EditText weight = (EditText) row.findViewById(R.id.value1);
        // A stored 60.0 is shown as "60".
        assertEquals("60", weight.getText().toString());

        // "62,5" is read with a comma decimal and stored as 62.5. "abc" then fails to parse, so
        // the stored value is left at 62.5.
        weight.setText("62,5");
        weight.setText("abc");
        assertEquals(62.5, db.READ.getTrainingExSetById(set.getId()).getValue1(), 0);
        // The second value field stays visible for this exercise.
        assertEquals(View.VISIBLE, row.findViewById(R.id.value2).getVisibility());
    }
}
