package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

/**
 * One row per body parameter value of a day: the parameter's name and the value with its unit.
 * The row's more button offers edit and remove; in edit mode a tap on the row edits at once. Both
 * go to the listener with "item_type" 0, "type" 1 (edit) or 2 (remove) and "body_param_value".
 */
public class BodyParamDayHistoryAdapter extends ArrayAdapter<BodyParamValue> {

    static final int TYPE_EDIT = 1;
    static final int TYPE_REMOVE = 2;
    private static final int ITEM_TYPE_BODY_PARAM = 0;

    private final LayoutInflater vi;
    private final DBHelper dbHelper;
    private final MapPositiveClickListener listener;
    private final QuickAction floatingWindow;
    private boolean editModeEnabled;
    private BodyParamValue currentValue;

    public BodyParamDayHistoryAdapter(Context context, List<BodyParamValue> values, boolean editModeEnabled,
                                      MapPositiveClickListener listener) {
        super(context, 0, values);
        this.editModeEnabled = editModeEnabled;
        this.listener = listener;
        vi = LayoutInflater.from(context);
        dbHelper = DBHelper.getInstance(context);
        floatingWindow = createEditRemoveWindow(context, new QuickAction.OnActionItemClickListener() {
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
        final BodyParamValue value = getItem(position);
        View v = vi.inflate(R.layout.body_param_history_row, parent, false);

        BodyParam param = dbHelper.READ.getBodyParamById(value.getBody_param_id());
        ((TextView) v.findViewById(R.id.param_name)).setText(param.getName());
        ((TextView) v.findViewById(R.id.param_value)).setText(withUnit(value.getValue(), param.getUnit()));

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
                    click(value, TYPE_EDIT);
                }
            }
        });
        return v;
    }

    private void click(BodyParamValue value, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_type", ITEM_TYPE_BODY_PARAM);
        map.put("type", type);
        map.put("body_param_value", value);
        listener.positiveClick(map);
    }

    /**
     * The edit / remove popup of a history row; action ids are the listener's "type" values.
     */
    static QuickAction createEditRemoveWindow(Context context, QuickAction.OnActionItemClickListener l) {
        QuickAction window = QuickActionFactory.getInstance(context);
        window.addActionItem(new ActionItem(TYPE_EDIT, context.getString(R.string.edit_value).toUpperCase()));
        window.addActionItem(new ActionItem(TYPE_REMOVE, context.getString(R.string.remove_1).toUpperCase()));
        window.setOnActionItemClickListener(l);
        return window;
    }

    /**
     * A number without a needless fraction followed by its unit: 80.0 and "kg" give "80 kg", 80.25
     * and "cm" give "80.25 cm"; a missing unit leaves the number alone and a missing value shows "-".
     */
    static String withUnit(Double value, String unit) {
        String number = value == null ? "-" : new DecimalFormat("0.##").format(value);
        return unit == null || unit.isEmpty() ? number : number + " " + unit;
    }
}
