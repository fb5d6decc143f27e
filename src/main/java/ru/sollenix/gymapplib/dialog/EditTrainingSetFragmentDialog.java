/*
 * Keeps type and trainingSet, which showAddTrSet or showEditTrSet set before calling show.
 * onCreateDialog then looks up the exercise entry and its measures in the database, builds the
 * form through NumberInput.dialog and prefills it with bind. The first measure maps to value1 and
 * the second to value2; with a single measure the second field is hidden and value2 keeps its old
 * value. On OK the Form's read parses the fields, converts time measures with fromInput and writes
 * the results into trainingSet before returning the map.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

/**
 * Enters the values of a new set or changes those of an existing one, one field per measure of
 * the exercise (a time measure is entered in seconds and kept in milliseconds). OK hands back
 * "type" (EditDialogType NEW or EDIT) and "trainingSet" (the TrainingExSet with the entered
 * values); the listener writes it. A field left empty or not a number keeps the dialog open.
 * Call showAddTrSet or showEditTrSet, not show() directly.
 */
public class EditTrainingSetFragmentDialog extends DialogFragment {

    /**
     * Chooses the dialog title and is handed back under "type", so the listener knows whether to
     * insert or update.
     */
    private EditDialogType type;
    /**
     * For EDIT this is the caller's own object; a successful read writes the new values straight
     * into it.
     */
    private TrainingExSet trainingSet;
    private MapPositiveNegativeClickListener clickListener;

    public static EditTrainingSetFragmentDialog newInstance(MapPositiveNegativeClickListener listener) {
        EditTrainingSetFragmentDialog f = new EditTrainingSetFragmentDialog();
        f.clickListener = listener;
        return f;
    }

    /**
     * A new set of the exercise entry, prefilled with the values of its last set (0 when it has
     * none), timed now.
     */
    public void showAddTrSet(FragmentManager supportFragmentManager, Context context, Long tteId) {
        // Set before show so that onCreateDialog picks the add title.
        type = EditDialogType.NEW;
        TrainingToExercise tte = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingToExercisesById(tteId);
        List<TrainingExSet> sets = tte.getTrainingSets();
        // An entry with no sets starts both values at 0.0.
        if (sets.isEmpty()) {
            // new Date().getTime() gives the current time in milliseconds.
            trainingSet = new TrainingExSet(null, tteId, new Date().getTime(), 0.0, 0.0);
        } else {
            // The last set in list order is copied. If it holds 80 and 10, the new set starts at
            // 80 and 10.
            TrainingExSet last = sets.get(sets.size() - 1);
            trainingSet = new TrainingExSet(null, tteId, new Date().getTime(), last.getValue1(), last.getValue2());
        }
        show(supportFragmentManager, "add_tr_set");
    }

    public void showEditTrSet(FragmentManager supportFragmentManager, Context context, TrainingExSet set) {
        type = EditDialogType.EDIT;
        trainingSet = set;
        show(supportFragmentManager, "edit_tr_set");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        // The entry found from the set's training-to-exercise id gives the exercise whose measures
        // are loaded. The exercise must have at least one measure, because measures.get(0) is used
        // below.
        TrainingToExercise tte = db.READ.getTrainingToExercisesById(trainingSet.getTrainingToExerciseId());
        final List<Measure> measures = db.READ.getMeasuresInExercise(tte.getExerciseId());

        MaterialDialog dialog = NumberInput.dialog(getActivity(),
                getText(type == EditDialogType.NEW ? R.string.add_set : R.string.edit_set),
                R.layout.dialog_two_values, new NumberInput.Form() {
                    @Override
                    public Map<String, Object> read(View view) {
                        Double value1 = NumberInput.read((EditText) view.findViewById(R.id.value1));
                        // With one measure the second field is hidden, so value2 is taken from
                        // trainingSet and survives unchanged.
                        Double value2 = measures.size() > 1
                                ? NumberInput.read((EditText) view.findViewById(R.id.value2))
                                : trainingSet.getValue2();
                        // value2 is checked only when its field was actually read, because
                        // otherwise it comes from the set and may legitimately be null.
                        if (value1 == null || (measures.size() > 1 && value2 == null)) {
                            return null;
                        }
                        // A time measure is converted from entered seconds to stored milliseconds:
                        // 90 becomes 90000.
                        trainingSet.setValue1(fromInput(measures.get(0), value1));
                        // With one measure, value2 is written back exactly as it was.
                        trainingSet.setValue2(measures.size() > 1 ? fromInput(measures.get(1), value2) : value2);
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", type);
                        map.put("trainingSet", trainingSet);
                        return map;
                    }
                }, clickListener);

        View view = dialog.getCustomView();
        // Labels and prefills the first field from the first measure, converting milliseconds to
        // seconds for time.
        bind(view, R.id.value1_label, R.id.value1, measures.get(0), trainingSet.getValue1());
        if (measures.size() > 1) {
            bind(view, R.id.value2_label, R.id.value2, measures.get(1), trainingSet.getValue2());
        } else {
            // With one measure, both the second label and the second field are hidden.
            view.findViewById(R.id.value2_label).setVisibility(View.GONE);
            view.findViewById(R.id.value2).setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * For a time measure the label names seconds and the stored value is divided by 1000, so 45000
     * shows as 45. A null value is passed on to NumberInput.format as null.
     */
    private void bind(View view, int labelId, int fieldId, Measure measure, Double value) {
        TextView label = (TextView) view.findViewById(labelId);
        EditText field = (EditText) view.findViewById(fieldId);
        if (measure.getType() == MeasureType.Temporal) {
            label.setText(getString(R.string.measure_in_seconds, measure.getLocalisedName()));
            field.setText(NumberInput.format(value == null ? null : value / 1000));
        } else {
            label.setText(measure.getLocalisedName());
            field.setText(NumberInput.format(value));
        }
    }

    /**
     * Reverses bind's division for time measures; any other measure type returns the input
     * unchanged.
     */
    private static Double fromInput(Measure measure, Double input) {
        return measure.getType() == MeasureType.Temporal ? input * 1000 : input;
    }
}
