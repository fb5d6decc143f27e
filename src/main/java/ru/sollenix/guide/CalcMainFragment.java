/*
 * Estimates a one-repetition maximum when the calculator button is pressed, from the weight and
 * repetitions typed into the layout, and labels the result with the unit of the measure system
 * stored in the app's private preferences. onCreateView looks up the two inputs and the result
 * view and wires the button to calculate, so calculate runs only after those fields are set.
 */
package ru.sollenix.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.sollenix.gymguide.R;

/**
 * Calculators tab: the estimated one-repetition maximum from a lifted weight and its repetitions
 * (Epley: weight × (1 + repetitions / 30)), in the measure system chosen in the settings.
 */
public class CalcMainFragment extends Fragment {

    /** Where guide.SettingsActivity mirrors the measure system: a file named after the package. */
    private static final String MEASUREMENT_PREF_KEY = "measurementPrefKey";
    private static final String POUNDS = "lb";

    private EditText weightInput;
    private EditText repsInput;
    private TextView resultView;

    public static CalcMainFragment newInstance() {
        return new CalcMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calc_main_fragment, container, false);
        weightInput = (EditText) view.findViewById(R.id.calc_weight);
        repsInput = (EditText) view.findViewById(R.id.calc_reps);
        resultView = (TextView) view.findViewById(R.id.calc_result);
        view.findViewById(R.id.calc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
        return view;
    }

    private void calculate() {
        double weight;
        int reps;
        try {
            // Trimming lets surrounding spaces through; an empty field makes either parse throw,
            // and repetitions must be a whole number, so "5.5" is rejected.
            weight = Double.parseDouble(weightInput.getText().toString().trim());
            reps = Integer.parseInt(repsInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or unreadable input gives no result.
            resultView.setText("");
            Toast.makeText(getActivity(), R.string.calc_enter_weight_and_reps, Toast.LENGTH_SHORT).show();
            return;
        }
        // Dividing by 30.0 keeps the division in floating point: 100 and 6 give 100 × (1 + 0.2) =
        // 120, where an integer 6 / 30 would be 0 and return the bare weight.
        double oneRepMax = weight * (1 + reps / 30.0);
        // Nothing stored means "kg", and any stored value other than exactly "lb" also shows
        // kilograms.
        String system = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                .getString(MEASUREMENT_PREF_KEY, "kg");
        String unit = getString(POUNDS.equals(system) ? R.string.unit_lb : R.string.unit_kg);
        // The number and the unit are the two format arguments of calc_one_rep_max_result.
        resultView.setText(getString(R.string.calc_one_rep_max_result, oneRepMax, unit));
    }
}
