/*
 * Asks the user to confirm deleting a single training set, all sets of one exercise entry, or a
 * whole training, and reports the answer to a listener. The caller creates it through newInstance
 * with a listener, then calls exactly one show method. That method fills the type, title, message
 * and target entity from the database or its argument, then shows the fragment. onCreateDialog
 * builds a MaterialDialog from those fields. OK sends a map holding the type and the target to
 * positiveClick; cancel calls negativeClick.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.utils.MeasureFormatter;

public class RemoveTrainingSetFragmentDialog extends DialogFragment {

	/**
	 * Set by a show method before show() is called and read later by onCreateDialog and the OK
	 * callback.
	 */
	private DialogType type;
	private String message;
	private int title;
	private TrainingExSet tr_set;
	private TrainingToExercise tte;
	private Training tr;
	private MapPositiveNegativeClickListener clickListener;

	public static RemoveTrainingSetFragmentDialog newInstance(MapPositiveNegativeClickListener listener) {
		RemoveTrainingSetFragmentDialog f = new RemoveTrainingSetFragmentDialog();
		f.setClickListener(listener);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt after a rotation, the fragment has lost what the show methods set, so it closes
		// without building its dialog.
		if (clickListener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// autoDismiss(false) leaves closing to the two callbacks, which notify the listener first
		// and then cancel the dialog.
		return new MaterialDialog.Builder(getActivity()).title(title).content(message).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				// "type" is always present; the target key differs by type ("trainingSet",
				// "TrainingToExercise", "Training"), so the listener must read the key that
				// matches the type.
				Map<String, Object> map = new HashMap<>();
				map.put("type", type);
				switch (type) {
					case REMOVE_TR_SET:
						map.put("trainingSet", tr_set);
						break;
					case REMOVE_TR_SET_LIST:
						map.put("TrainingToExercise", tte);
						break;
					case REMOVE_TRAINING:
						map.put("Training", tr);
						break;
					default:
						break;
				}
				clickListener.positiveClick(map);
				dialog.cancel();
			}
		}).negativeText(R.string.cancel_1).onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				clickListener.negativeClick();
				dialog.cancel();
			}
		}).autoDismiss(false).build();
	}

	public void showRemoveTrSet(FragmentManager supportFragmentManager, Context context, TrainingExSet tr_set) {
		type = DialogType.REMOVE_TR_SET;
		title = R.string.delete_set;
		this.tr_set = tr_set;
		message = context.getResources().getString(R.string.are_you_sure_you_want_to_delete_the_set, MeasureFormatter.valueFormat(tr_set));
		show(supportFragmentManager, "remove_tr_set");
	}

	public void showRemoveTrSetList(FragmentManager supportFragmentManager, Context context, Long tte_id) {
		type = DialogType.REMOVE_TR_SET_LIST;
		title = R.string.delete_all_sets;
		// Reads the entry and its sets from the database on the calling thread, so the message can
		// list every set being removed.
		TrainingToExercise trainingToExercisesById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingToExercisesById(tte_id);
		List<TrainingExSet> trainingSets = trainingToExercisesById.getTrainingSets();
		tte = trainingToExercisesById;
		message = context.getResources().getString(R.string.are_you_sure_you_want_to_delete_all_sets, getStringWellformed(trainingSets));
		show(supportFragmentManager, "remove_tr_set_list");
	}

	public void showRemoveTraining(FragmentManager supportFragmentManager, Context context, Long tr_id) {
		type = DialogType.REMOVE_TRAINING;
		title = R.string.remove_whole_training;
		tr = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingById(tr_id);
		message = context.getResources().getString(R.string.are_you_sure_you_want_to_delete_whole_training_with_all_input);
		show(supportFragmentManager, "remove_training");
	}

	/**
	 * Joins the formatted sets with ", ": three sets give "a, b, c" and an empty list gives "".
	 * The separator is skipped only for the element that is the same object as the first one.
	 */
	private String getStringWellformed(List<TrainingExSet> trainingSets) {
		String result = "";
		for (TrainingExSet set : trainingSets) {
			if (set == trainingSets.get(0)) {
			} else {
				result += ", ";
			}
			result += MeasureFormatter.valueFormat(set);
		}
		return result;
	}

	public void setClickListener(MapPositiveNegativeClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public MapPositiveNegativeClickListener getClickListener() {
		return clickListener;
	}

	public enum DialogType {
		REMOVE_TR_SET, REMOVE_TR_SET_LIST, REMOVE_TRAINING
	}
}
