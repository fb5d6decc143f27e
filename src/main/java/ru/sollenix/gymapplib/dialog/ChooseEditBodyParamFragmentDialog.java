/*
 * Builds the dialog through NumberInput.dialog, passing a Form that turns the filled view into the
 * result map, then fills the spinner with the parameters. The spinner listener and the Form share
 * params and current, so a spinner position must index straight into params.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;

/**
 * Picks a body parameter and enters its value for the day that starts at the given date. When
 * the parameter already has a value that day, it is shown and its id is kept, so the caller's
 * replace overwrites it. OK hands back "value" (BodyParamValue with that id or null, the
 * parameter id, the given date and the number); an empty field keeps the dialog open.
 */
public class ChooseEditBodyParamFragmentDialog extends DialogFragment {

    /**
     * 86,400,000 ms, added to date to get the end of the period that findValueOfDay reads.
     */
    private static final long DAY_MS = DateUtils.DAY_IN_MILLIS;

    private MapPositiveNegativeClickListener clickListener;
    private Date date;
    /**
     * Filled in the same order as the spinner labels, so the position the spinner reports selects
     * the matching parameter.
     */
    private final List<BodyParam> params = new ArrayList<>();
    /**
     * The value already stored for the selected parameter on this day, or null. It is replaced on
     * every spinner selection.
     */
    private BodyParamValue current;

    public static ChooseEditBodyParamFragmentDialog newInstance(MapPositiveNegativeClickListener listener, Date date) {
        ChooseEditBodyParamFragmentDialog f = new ChooseEditBodyParamFragmentDialog();
        f.clickListener = listener;
        f.date = date;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        // Cleared first so that a second run of onCreateDialog does not add the parameters twice
        // and push spinner positions away from their parameters.
        params.clear();
        params.addAll(db.READ.getBodyParamList());
        List<String> names = new ArrayList<>();
        for (BodyParam param : params) {
            names.add(getString(R.string.body_param_with_unit, param.getName(), param.getUnit()));
        }

        MaterialDialog dialog = NumberInput.dialog(getActivity(), getText(R.string.add_body_param),
                R.layout.dialog_body_param_value, new NumberInput.Form() {
                    @Override
                    public Map<String, Object> read(View view) {
                        Double number = NumberInput.read((EditText) view.findViewById(R.id.body_param_value));
                        int position = ((Spinner) view.findViewById(R.id.body_param_spinner)).getSelectedItemPosition();
                        // getSelectedItemPosition returns -1 when nothing is selected, for example
                        // when the parameter list is empty. Returning null then, or for a missing
                        // number, produces no result.
                        if (number == null || position < 0) {
                            return null;
                        }
                        Map<String, Object> map = new HashMap<>();
                        // current was loaded by the spinner listener for the selected parameter,
                        // so its id belongs to params.get(position) once that selection has been
                        // reported.
                        map.put("value", new BodyParamValue(current == null ? null : current.getId(),
                                params.get(position).getId(), date, number));
                        return map;
                    }
                }, clickListener);

        View view = dialog.getCustomView();
        view.findViewById(R.id.body_param_name).setVisibility(View.GONE);
        final EditText valueField = (EditText) view.findViewById(R.id.body_param_value);
        Spinner spinner = (Spinner) view.findViewById(R.id.body_param_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection reloads current and refills the field, so switching parameters
                // shows the new parameter's value for this day, or an empty field when there is
                // none.
                current = findValueOfDay(db, params.get(position));
                valueField.setText(current == null ? "" : NumberInput.format(current.getValue()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                current = null;
            }
        });
        return dialog;
    }

    private BodyParamValue findValueOfDay(DBHelper db, BodyParam param) {
        // Asks for all values from date to date plus one day, passing param.isCustom() to the
        // query. It returns the first value whose parameter id equals param's id.
        for (BodyParamValue value : db.READ.getBodyParamValuesByPeriod(date.getTime(), date.getTime() + DAY_MS, param.isCustom())) {
            if (value.getBody_param_id().equals(param.getId())) {
                return value;
            }
        }
        // No value that day: the field stays empty and the result BodyParamValue gets a null id.
        return null;
    }
}
