/*
 * Shows one list row per training-exercise link as a history card: the training's start time, an
 * optional comment, and a column for each recorded set with one or two measure values. Each row's
 * more button stores its item in currentExerciseItem and opens a single popup built once in the
 * constructor. That popup's actions read currentExerciseItem to open a set-editing dialog, or hand
 * comment edits and removal to the HistoryAdapterClickListener. Rows read exercises, measures and
 * trainings through DBHelper on every getView call, and the set dialog writes each new set to the
 * database as soon as it is added.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.item.SetItemAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.util.TypedValue.applyDimension;

public class ExerciseHistoryAdapter extends ArrayAdapter {
	private final DBHelper dbHelper;
	private Activity activity;
	private List<TrainingToExercise> items;
	private LayoutInflater vi;
	private HistoryAdapterClickListener clickListener;
	private QuickAction exerciseFloatingWindow;
	/**
	 * Shared between getView and the popup: a row's more button sets it just before the popup
	 * shows, and every popup action reads it, so actions apply to the last row whose button was
	 * pressed.
	 */
	private TrainingToExercise currentExerciseItem;
	/**
	 * Formats the card title: weekday and month abbreviations, the day, a literal apostrophe
	 * before the two-digit year, three spaces, then 24-hour time.
	 */
	private SimpleDateFormat sdfTime = new SimpleDateFormat("EEE, MMM d, ''yy   HH:mm", Locale.getDefault());
	public static final String PATTERN = "EEEEE, MMM d, ''yy";

//context menu

	private static final int ID_DELETE_CARD = 10;
	@SuppressWarnings("unused")
	private static final int ID_EDIT_TIME_CARD = 11;
	@SuppressWarnings("unused")
	private static final int ID_ADD_CARD = 12;
	private static final int ID_EDIT_SET_CARD = 13;
	private static final int ID_EDIT_COMMENT_CARD = 14;

	public ExerciseHistoryAdapter(Activity context, List<TrainingToExercise> tr_to_ex_list) {
		super(context, 0, tr_to_ex_list);
		activity = context;
		items = tr_to_ex_list;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dbHelper = DBHelper.getInstance(context);

		// The popup is built once here and reused by all rows; the item it acts on is chosen per
		// click through currentExerciseItem.
		createExerciseFloatWindow();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		final TrainingToExercise tte = items.get(position);

		if (tte != null) {
			List<TrainingExSet> setList = tte.getTrainingSets();
			Exercise exercise = dbHelper.READ.getExerciseById(tte.getExerciseId());

			// A fresh row is inflated on every call instead of reusing convertView, because set
			// columns are appended to sets_container below and would pile up on a recycled row.
			v = vi.inflate(R.layout.training_set_row_no_img, null);

			TextView exercise_name = (TextView) v.findViewById(R.id.exercise_name);
			TextView tfComment = (TextView) v.findViewById(R.id.tfComment);
			LinearLayout setContainer = (LinearLayout) v.findViewById(R.id.sets_container);
			TextView measureValue1 = ((TextView) v.findViewById(R.id.first_value));
			TextView measureValue2 = ((TextView) v.findViewById(R.id.second_value));


			// The exercise needs at least one measure, which heads the first value column. A
			// second measure, if present, heads the other column; with exactly one, the second
			// heading is hidden and no value2 views are built for any set.
			final List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());
			measureValue1.setText(capitalize(measures.get(0).getLocalisedName()));
			if (measures.size() == 1) measureValue2.setVisibility(View.GONE);
			else measureValue2.setText(capitalize(measures.get(1).getLocalisedName()));

			ImageView moreBtn = (ImageView) v.findViewById(R.id.more_btn);
			moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentExerciseItem = tte;
					exerciseFloatingWindow.show(v);
				}
			});

			Typeface typeName = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
			Typeface typeComment = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
			exercise_name.setTypeface(typeName);
			tfComment.setTypeface(typeComment);

			Training training = DBHelper.getInstance().READ.getTrainingById(tte.getTrainingId());

			// The formatted time is lowercased and then only its first letter is raised, so the
			// weekday starts with a capital while the month abbreviation stays lower case.
			exercise_name.setText(capitalize(sdfTime.format(training.getCreateTime()).toLowerCase())   );

			// With no comment the name takes the full row height; with a comment the name shrinks
			// to its content to leave room for the comment below.
			if (tte.getComment() == null || tte.getComment().isEmpty()) {
				tfComment.setVisibility(View.GONE);
				exercise_name.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				exercise_name.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				tfComment.setText(tte.getComment());
				tfComment.setVisibility(View.VISIBLE);
			}


			// Counts from 1 so that i is the set number shown at the top of each column, while set
			// data is read at index i - 1.
			for (int i = 1; i <= setList.size(); i++) {

				LinearLayout setView;
				LinearLayout.LayoutParams parentParams;
				//view setI and value
				TextView setI, value1;
				LinearLayout.LayoutParams textViewParams;


				//view parent initialization
				setView = new LinearLayout(activity);
				setView.setOrientation(LinearLayout.VERTICAL);
				//initialize parentParams
				parentParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// Each set is a vertical column placed 23dp after the previous one, holding the
				// set number and one or two values.
				parentParams.leftMargin = (int) applyDimension(COMPLEX_UNIT_DIP, 23, activity.getResources().getDisplayMetrics());
				setView.setLayoutParams(parentParams);

				//setI  table number
				textViewParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
				// This one params object is shared by the number view and both value views, so all
				// of them are centred with a 2dp top margin.
				textViewParams.topMargin = (int) applyDimension(COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());

				setI = new TextView(activity);
				setI.setTextColor(Color.GRAY);
				setI.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				setI.setLayoutParams(textViewParams);
				setI.setText(String.valueOf(i));

				//value1
				value1 = new TextView(activity);
				value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				value1.setLayoutParams(textViewParams);
				// Temporal values are stored as milliseconds and shown as minutes:seconds, with
				// the minutes taken modulo 60. For example, 95000 ms gives 1 min 35 s and shows as
				// 1:35, while 3725000 ms (62 min 5 s) shows as 2:05. Other measure types show the
				// value truncated to an int.
				if (measures.get(0).getType() == MeasureType.Temporal) {
					int millis = setList.get(i - 1).getValue1().intValue();
					String ms = String.format(Locale.getDefault(), "%d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
							TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
					);
					value1.setText(ms);
				} else
					value1.setText(String.valueOf(setList.get(i - 1).getValue1().intValue()));

				setView.addView(setI);
				setView.addView(value1);

				//value2
				if (measures.size() > 1) {
					TextView value2 = new TextView(activity);
					value2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					value2.setLayoutParams(textViewParams);
					// Same display rule as the first value, applied to the set's value2.
					if (measures.get(1).getType() == MeasureType.Temporal) {
						int millis = setList.get(i - 1).getValue2().intValue();
						String ms = String.format(Locale.getDefault(), "%d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
								TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
						);
						value2.setText(ms);
					} else
						value2.setText(String.valueOf(setList.get(i - 1).getValue2().intValue()));
					setView.addView(value2);
				}

				setContainer.addView(setView);
			}
		}

		return v;
	}

	/**
	 * Raises only the first character; the input must hold at least one character, since
	 * substring(0, 1) throws on an empty string.
	 */
	private String capitalize(String input) {
		return input.substring(0, 1).toUpperCase() + input.substring(1);
	}

	/**
	 * Must be set before the comment or remove popup actions run, because both call the listener
	 * without a null check.
	 */
	public void setClickListener(HistoryAdapterClickListener clickListener) {
		this.clickListener = clickListener;
	}



	/**
	 * Opens a dialog that lists the item's sets through SetItemAdapter, with column headings taken
	 * from the exercise's measures as in getView.
	 */
	private void showEditSetDialog(final TrainingToExercise trainingToExercise) {

		Exercise exercise = dbHelper.READ.getExerciseById(trainingToExercise.getExerciseId());

		List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());

		View dialoglayout = vi.inflate(R.layout.edit_set_dialog, null);

		((TextView) dialoglayout.findViewById(R.id.set_title)).setText(activity.getString(R.string.set).toUpperCase());
		((TextView) dialoglayout.findViewById(R.id.first_value)).setText(measures.get(0).getLocalisedName().toUpperCase());
		if (measures.size() == 1)
			dialoglayout.findViewById(R.id.second_value).setVisibility(View.GONE);
		else
			((TextView) dialoglayout.findViewById(R.id.second_value)).setText(measures.get(1).getLocalisedName().toUpperCase());

		final SetItemAdapter setItemAdapter = new SetItemAdapter(getContext(), trainingToExercise);
		((ListView) dialoglayout.findViewById(R.id.list_view)).setAdapter(setItemAdapter);
		dialoglayout.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TrainingExSet set = null;
				// A new set copies both values of the last set, so repeated sets need no retyping;
				// with no sets yet it starts at 0.0 and 0.0. The set is written to the database
				// before it is added to the dialog's list.
				if (trainingToExercise.getTrainingSets().size() > 0) {
					set = new TrainingExSet(null, trainingToExercise.getId(), new Date().getTime(),
							trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue1(),
							trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue2());
				} else {
					set = new TrainingExSet(null, trainingToExercise.getId(), new Date().getTime(), 0.0, 0.0);
				}

				dbHelper.WRITE.insertTrainingExSet(set);
				setItemAdapter.addSet(set);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialoglayout);
		final AlertDialog dialog = builder.create();

		// OK only cancels the dialog. The cancel listener then calls notifyDataSetChanged so
		// history rows are rebuilt, and a back-press cancel takes the same path.
		dialoglayout.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyDataSetChanged();
			}
		});

		dialog.show();

		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The size is set after show(), which fixes the window at 320 by 425 dp whatever its
		// content.
		dialog.getWindow().setLayout((int) applyDimension(COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics()),
				(int) applyDimension(COMPLEX_UNIT_DIP, 425, activity.getResources().getDisplayMetrics()));
		// Clearing these flags lets views in the dialog take focus and receive keyboard input, and
		// the keyboard is asked to appear when the window opens.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	/**
	 * Builds the shared popup with three actions: edit sets, change comment and remove. The
	 * listener switches on the action id, and any id without a case does nothing.
	 */
	private void createExerciseFloatWindow() {
		// Create Action Items

		//edit set
		ActionItem editSetItem = new ActionItem(ID_EDIT_SET_CARD, activity.getString(R.string.edit_sets).toUpperCase());
		//edit comment
		final ActionItem editCommentItem = new ActionItem(ID_EDIT_COMMENT_CARD, activity.getString(R.string.change_comment).toUpperCase());
		//delete card
		ActionItem deleteItem = new ActionItem(ID_DELETE_CARD, activity.getString(R.string.remove_1).toUpperCase());

		exerciseFloatingWindow = QuickActionFactory.getInstance(activity);

		exerciseFloatingWindow.addActionItem(editSetItem);
		exerciseFloatingWindow.addActionItem(editCommentItem);
		exerciseFloatingWindow.addActionItem(deleteItem);


		//setup the action item click listener
		exerciseFloatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@SuppressLint("StringFormatInvalid")
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				switch (actionId) {
					case ID_EDIT_COMMENT_CARD:
						// The comment dialog is prefilled with the current comment.
						// autoDismiss(false) keeps it open until a button cancels it. OK passes
						// the item's id and the typed text, which may be empty, to the click
						// listener instead of saving it here.
						final EditText input = new EditText(activity);
						input.setText(currentExerciseItem.getComment());
						new MaterialDialog.Builder(getContext())
								.title(R.string.comment)
								.customView(input, false)
								.positiveText(R.string.ok)
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {


										clickListener.clickEditTteComment(currentExerciseItem.getId(), input.getText().toString());

										dialog.cancel();
									}
								})
								.negativeText(R.string.cancel_1)
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										dialog.cancel();
									}
								})
								.autoDismiss(false)
								.build().show();

						break;
					case ID_EDIT_SET_CARD:

						showEditSetDialog(currentExerciseItem);
						break;
					case ID_DELETE_CARD:
						// Removal is delegated to the listener by item id, and a delayed sync is
						// then requested from the application.
						clickListener.clickRemoveTrainingSetListFromStamp(currentExerciseItem.getId());
						AndroidApplication.getInstance().delayedSync();
						break;
				}
			}
		});
	}
}
