/*
 * Shows a two-field number form for a sport food record, built through NumberInput.dialog.
 * onCreateDialog labels and prefills each field from the record's ValueData list. The Form's read
 * callback parses the fields back into a new SportFoodValue, or returns null when a field holds no
 * number. newCreateInstance and newEditInstance differ only in the create flag, which picks the
 * title; their isCallHistoryPage argument is not used.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.food.ValueData;

/**
 * Enters the two values (e.g. weight and calories) of a new sport food record or changes those of
 * an existing one. OK hands back "value": a SportFoodValue with the record's id, update time,
 * food and date and the entered values; the listener writes it. An empty field keeps the dialog
 * open, and the given record is left unchanged until OK.
 */
public class EditSportFoodFragmentDialog extends DialogFragment {

    /**
     * Passed to NumberInput.dialog, which receives the map that read returns.
     */
    private MapPositiveClickListener clickListener;
    private SportFood food;
    private SportFoodValue value;
    /**
     * Picks only the title (add or edit). The record passed in supplies its ids and dates either
     * way.
     */
    private boolean create;

    /**
     * isCallHistoryPage: every caller (the calendar page) passes false; the dialog looks the same
     * either way.
     */
    public static EditSportFoodFragmentDialog newCreateInstance(MapPositiveClickListener listener, SportFood food,
                                                                SportFoodValue value, boolean isCallHistoryPage) {
        return newInstance(listener, food, value, true);
    }

    public static EditSportFoodFragmentDialog newEditInstance(MapPositiveClickListener listener, SportFood food,
                                                              SportFoodValue value, boolean isCallHistoryPage) {
        return newInstance(listener, food, value, false);
    }

    private static EditSportFoodFragmentDialog newInstance(MapPositiveClickListener listener, SportFood food,
                                                           SportFoodValue value, boolean create) {
        EditSportFoodFragmentDialog f = new EditSportFoodFragmentDialog();
        f.clickListener = listener;
        f.food = food;
        f.value = value;
        f.create = create;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The size of this list sets how many fields are labelled and read. It must hold at most
        // two entries, since labelIds and fieldIds have two slots each.
        final List<ValueData> values = value.getValues();
        final int[] labelIds = {R.id.value1_label, R.id.value2_label};
        final int[] fieldIds = {R.id.value1, R.id.value2};

        MaterialDialog dialog = NumberInput.dialog(getActivity(),
                getString(create ? R.string.add_sport_food : R.string.edit_sport_food, food.getName()),
                R.layout.dialog_two_values, new NumberInput.Form() {
                    @Override
                    public Map<String, Object> read(View view) {
                        // A fresh list is built instead of changing values, so the given record
                        // stays as it was even when reading stops partway.
                        List<ValueData> entered = new ArrayList<>();
                        for (int i = 0; i < values.size(); i++) {
                            Double number = NumberInput.read((EditText) view.findViewById(fieldIds[i]));
                            if (number == null) {
                                // One unreadable field stops the whole read. With 200 in the first
                                // field and the second empty, null is returned and nothing is
                                // handed back.
                                return null;
                            }
                            // Only the number is new; the mapping and measure are copied from the
                            // original entry at the same index.
                            entered.add(new ValueData(number, values.get(i).getMapping(), values.get(i).getMeasure()));
                        }
                        Map<String, Object> map = new HashMap<>();
                        // The new SportFoodValue keeps the original's id, update time, food id and
                        // create date, and carries only the entered values.
                        map.put("value", new SportFoodValue(value.getId(), entered, value.getUpdateTime(),
                                value.getSportFoodId(), value.getCreateDate()));
                        return map;
                    }
                }, clickListener);

        View view = dialog.getCustomView();
        // Each label combines the mapping's name resource with the measure's localised name, and
        // each field shows the current value through NumberInput.format.
        for (int i = 0; i < values.size(); i++) {
            ValueData data = values.get(i);
            ((TextView) view.findViewById(labelIds[i])).setText(getString(R.string.sport_food_value_label,
                    getString(data.getMapping().getNameResId()), data.getMeasure().getLocalisedName()));
            ((EditText) view.findViewById(fieldIds[i])).setText(NumberInput.format(data.getValue()));
        }
        return dialog;
    }
}
