package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

/**
 * One row per body parameter value of a day: the parameter's name and the value with its unit.
 * Edit and remove go to the listener with "item_type" 0 and "body_param_value".
 */
public class BodyParamDayHistoryAdapter extends EditRemoveHistoryAdapter<BodyParamValue> {

    private static final int ITEM_TYPE_BODY_PARAM = 0;

    private final DBHelper dbHelper;

    public BodyParamDayHistoryAdapter(Context context, List<BodyParamValue> values, boolean editModeEnabled,
                                      MapPositiveClickListener listener) {
        super(context, values, R.layout.body_param_history_row, ITEM_TYPE_BODY_PARAM, "body_param_value",
                editModeEnabled, listener);
        dbHelper = DBHelper.getInstance(context);
    }

    @Override
    void bindRow(View row, BodyParamValue value) {
        BodyParam param = dbHelper.READ.getBodyParamById(value.getBody_param_id());
        ((TextView) row.findViewById(R.id.param_name)).setText(param.getName());
        ((TextView) row.findViewById(R.id.param_value)).setText(withUnit(value.getValue(), param.getUnit()));
    }
}
