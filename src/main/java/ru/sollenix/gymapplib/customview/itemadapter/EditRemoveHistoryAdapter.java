package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

/**
 * Rows of a day's history that can be edited or removed. The row's more button offers edit and
 * remove; in edit mode a tap on the row edits at once. Both go to the listener with the adapter's
 * "item_type", "type" TYPE_EDIT or TYPE_REMOVE and the row's value under the adapter's key.
 */
public abstract class EditRemoveHistoryAdapter<T> extends ArrayAdapter<T> {

    static final int TYPE_EDIT = 1;
    static final int TYPE_REMOVE = 2;

    private final int rowLayout;
    private final int itemType;
    private final String valueKey;
    private final LayoutInflater vi;
    private final MapPositiveClickListener listener;
    private final QuickAction floatingWindow;
    private boolean editModeEnabled;
    private T currentValue;

    EditRemoveHistoryAdapter(Context context, List<T> values, int rowLayout, int itemType, String valueKey,
                             boolean editModeEnabled, MapPositiveClickListener listener) {
        super(context, 0, values);
        this.rowLayout = rowLayout;
        this.itemType = itemType;
        this.valueKey = valueKey;
        this.editModeEnabled = editModeEnabled;
        this.listener = listener;
        vi = LayoutInflater.from(context);
        floatingWindow = QuickActionFactory.getInstance(context);
        floatingWindow.addActionItem(new ActionItem(TYPE_EDIT, context.getString(R.string.edit_value).toUpperCase()));
        floatingWindow.addActionItem(new ActionItem(TYPE_REMOVE, context.getString(R.string.remove_1).toUpperCase()));
        floatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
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
     * Fills a freshly inflated row with the value.
     */
    abstract void bindRow(View row, T value);

    /**
     * Builds a fresh row on every call; convertView and parent may be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T value = getItem(position);
        View v = vi.inflate(rowLayout, parent, false);
        bindRow(v, value);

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

    private void click(T value, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_type", itemType);
        map.put("type", type);
        map.put(valueKey, value);
        listener.positiveClick(map);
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
