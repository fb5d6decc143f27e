package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.food.ValueData;

/**
 * One row per sport food record of a day, listing each value as "caption: amount unit". Edit and
 * remove go to the listener with "item_type" 1 and "value" (the SportFoodValue).
 */
public class SportFoodDayHistoryAdapter extends EditRemoveHistoryAdapter<SportFoodValue> {

    private static final int ITEM_TYPE_SPORT_FOOD = 1;

    public SportFoodDayHistoryAdapter(Fragment page, Context context, List<SportFoodValue> values,
                                      boolean editModeEnabled, MapPositiveClickListener listener) {
        super(context, values, R.layout.sport_food_history_row, ITEM_TYPE_SPORT_FOOD, "value", editModeEnabled, listener);
    }

    @Override
    void bindRow(View row, SportFoodValue value) {
        ((TextView) row.findViewById(R.id.sport_food_values)).setText(valuesText(getContext(), value.getValues()));
    }

    /**
     * One line per value, e.g. "Portion: 30 grams" and "Calories: 120 kcal".
     */
    static String valuesText(Context context, List<ValueData> values) {
        StringBuilder text = new StringBuilder();
        for (ValueData data : values) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(context.getString(data.getMapping().getNameResId())).append(": ")
                    .append(withUnit(data.getValue(), data.getMeasure().getLocalisedName()));
        }
        return text.toString();
    }
}
