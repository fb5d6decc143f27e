/*
 * Builds a list dialog of the exercises in one training's program day and hands the tapped
 * exercise, together with that training, to a listener. newInstance sets the target fragment and
 * listener. show(manager, training) stores the training before the framework calls onCreateDialog.
 * onCreateDialog loads the exercises through loadDayExercises and shows their localised names in
 * the same order. The item callback keeps that exercise list, so a tapped position maps straight
 * back to its Exercise.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;

/**
 * Lists the exercises of a training's program day (a catalog day or a day of the user's program)
 * to add one to the training. Tapping one hands back "exercise" (Exercise) and "training"
 * (Training); cancel calls negativeClick. Show it with show(FragmentManager, Training).
 */
public class ChooseTrainingToExerciseFragmentDialog extends DialogFragment {

    /**
     * Set only by newInstance. It receives both the item selection and the cancel.
     */
    private MapPositiveNegativeClickListener clickListener;
    /**
     * Read by onCreateDialog, the item callback and loadDayExercises, so it must be set by show
     * before the dialog is built.
     */
    private Training training;

    /**
     * parent becomes the target fragment of the dialog (the page it adds to).
     */
    public static ChooseTrainingToExerciseFragmentDialog newInstance(Fragment parent, MapPositiveNegativeClickListener listener) {
        ChooseTrainingToExerciseFragmentDialog f = new ChooseTrainingToExerciseFragmentDialog();
        f.setTargetFragment(parent, 0);
        f.clickListener = listener;
        return f;
    }

    /**
     * The training is stored before calling show(manager, tag), because onCreateDialog runs after
     * this call and needs it.
     */
    public void show(FragmentManager manager, Training training) {
        this.training = training;
        show(manager, "choose_training_to_exercise");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // names is filled in the same order as this list, so a list position indexes both.
        final List<Exercise> exercises = loadDayExercises();
        List<String> names = new ArrayList<>();
        for (Exercise exercise : exercises) {
            names.add(exercise.getLocalisedName());
        }
        return new MaterialDialog.Builder(getActivity()).title(R.string.choose_exercise).items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        Map<String, Object> map = new HashMap<>();
                        // position counts from 0 in the names list. Tapping the third name gives
                        // position 2 and exercises.get(2).
                        map.put("exercise", exercises.get(position));
                        map.put("training", training);
                        clickListener.positiveClick(map);
                    }
                }).negativeText(R.string.cancel_1).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clickListener.negativeClick();
                    }
                }).build();
    }

    /**
     * Catalog days list catalog master ids, days of the user's programs database ids.
     */
    private List<Exercise> loadDayExercises() {
        DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        List<Exercise> exercises = new ArrayList<>();
        // The day id means something different for each source, so this flag picks how it is
        // resolved.
        if (training.getCatalogProgram()) {
            // The catalog program supplies master ids for the day, and each one is resolved
            // against the catalog table.
            for (Long masterId : CatalogProgramFactory.getInstance().fetchMockProgramObject().extractExerciseIdFromProgramDay(training.getDayId())) {
                Exercise exercise = db.READ.getExerciseFromCatalogByMasterId(masterId);
                // Ids with no matching exercise are skipped, so the list can be shorter than the
                // id list. A day with none yields an empty list dialog.
                if (exercise != null) {
                    exercises.add(exercise);
                }
            }
        } else {
            // For a user program, the day id is passed to getExerciseIdsInTraining and each id is
            // resolved with getExerciseById.
            for (Long id : db.READ.getExerciseIdsInTraining(training.getDayId())) {
                Exercise exercise = db.READ.getExerciseById(id);
                if (exercise != null) {
                    exercises.add(exercise);
                }
            }
        }
        return exercises;
    }
}
