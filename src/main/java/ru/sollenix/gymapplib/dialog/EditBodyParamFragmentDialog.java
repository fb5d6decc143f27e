package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;

/**
 * Changes one body measurement. OK hands back "value": a BodyParamValue with the id, parameter
 * and date of the edited one and the entered number; the listener writes it. An empty field keeps
 * the dialog open.
 */
public class EditBodyParamFragmentDialog extends DialogFragment {

    private MapPositiveNegativeClickListener clickListener;
    private BodyParam param;
    private BodyParamValue value;

    /**
     * isCallHistoryPage: every caller (the calendar page) passes false; the dialog looks the same
     * either way.
     */
    public static EditBodyParamFragmentDialog newEditInstance(MapPositiveNegativeClickListener listener, BodyParam param,
                                                              BodyParamValue value, boolean isCallHistoryPage) {
        EditBodyParamFragmentDialog f = new EditBodyParamFragmentDialog();
        f.clickListener = listener;
        f.param = param;
        f.value = value;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = NumberInput.dialog(getActivity(), getText(R.string.edit_body_param),
                R.layout.dialog_body_param_value, new NumberInput.Form() {
                    @Override
                    public Map<String, Object> read(View view) {
                        Double number = NumberInput.read((EditText) view.findViewById(R.id.body_param_value));
                        if (number == null) {
                            return null;
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put("value", new BodyParamValue(value.getId(), value.getBody_param_id(), value.getCreate_date(), number));
                        return map;
                    }
                }, clickListener);

        View view = dialog.getCustomView();
        view.findViewById(R.id.body_param_spinner).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.body_param_name)).setText(getString(R.string.body_param_with_unit, param.getName(), param.getUnit()));
        ((EditText) view.findViewById(R.id.body_param_value)).setText(NumberInput.format(value.getValue()));
        return dialog;
    }
}
