package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.food.ValueData;

/**
 * One row per sport food record of a day, listing each value as "caption: amount unit". The more
 * button offers edit and remove; in edit mode a tap on the row edits at once. Both go to the
 * listener with "item_type" 1, "type" 1 (edit) or 2 (remove) and "value" (the SportFoodValue).
 */
public class SportFoodDayHistoryAdapter extends ArrayAdapter<SportFoodValue> {

    private static final int ITEM_TYPE_SPORT_FOOD = 1;

    private final LayoutInflater vi;
    private final MapPositiveClickListener listener;
    private final QuickAction floatingWindow;
    private boolean editModeEnabled;
    private SportFoodValue currentValue;

    public SportFoodDayHistoryAdapter(Fragment page, Context context, List<SportFoodValue> values,
                                      boolean editModeEnabled, MapPositiveClickListener listener) {
        super(context, 0, values);
        this.editModeEnabled = editModeEnabled;
        this.listener = listener;
        vi = LayoutInflater.from(context);
        floatingWindow = BodyParamDayHistoryAdapter.createEditRemoveWindow(context, new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                click(currentValue, actionId);
            }
        });
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    /**
     * Builds a fresh row on every call; convertView and parent may be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SportFoodValue value = getItem(position);
        View v = vi.inflate(R.layout.sport_food_history_row, parent, false);

        ((TextView) v.findViewById(R.id.sport_food_values)).setText(valuesText(getContext(), value.getValues()));

        v.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentValue = value;
                floatingWindow.show(view);
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editModeEnabled) {
                    click(value, BodyParamDayHistoryAdapter.TYPE_EDIT);
                }
            }
        });
        return v;
    }

    private void click(SportFoodValue value, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_type", ITEM_TYPE_SPORT_FOOD);
        map.put("type", type);
        map.put("value", value);
        listener.positiveClick(map);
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
                    .append(BodyParamDayHistoryAdapter.withUnit(data.getValue(), data.getMeasure().getLocalisedName()));
        }
        return text.toString();
    }
}
