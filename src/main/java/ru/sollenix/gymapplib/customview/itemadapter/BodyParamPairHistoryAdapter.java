package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

/**
 * Rows of the preset body parameters of a day. The day page pairs the values and hands them over
 * flattened, in pair order, so each value still gets its own row (placed by its time); rows look
 * and act like the custom parameters' rows.
 */
public class BodyParamPairHistoryAdapter extends BodyParamDayHistoryAdapter {

    public BodyParamPairHistoryAdapter(Fragment page, Context context, List<BodyParamValue> values,
                                       boolean editModeEnabled, MapPositiveClickListener listener) {
        super(context, values, editModeEnabled, listener);
    }
}
