/*
 * Backs a RecyclerView that lists the exercises of one program day. The day is either a catalog
 * day (MockProgramDay holding MockProgramExercise items) or a user's ProgramDay holding Exercise
 * items. An optional header at position 0 shows the day's description or a "day of rest" text.
 * headerCount (0 or 1) is subtracted from every adapter position to get the list index. Tapping a
 * cell calls the start callback, and the menu icon sends a map to the tools listener. The drag
 * handle starts a drag through OnStartDragListener, and onItemMove swaps list items and reports
 * the new indices to UpdatePositionListener.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperAdapter;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperViewHolder;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

public class ExercisesRecyclerAdapter extends RecyclerView.Adapter<ExercisesRecyclerAdapter.MyViewHolder> implements ItemTouchHelperAdapter {

	final static int TYPE_HEADER = 0;
	final static int TYPE_CELL = 1;
	/**
	 * The constructor casts anything that is not a MockProgramDay to ProgramDay, so only these two
	 * types work here.
	 */
	private final Object mDay;
	private final ImageLoader imageLoader;
	private final OnStartDragListener mDragStartListener;
	private final UpdatePositionListener updatePositionListener;
	private Context context;
	private List<?> exercises;
	/**
	 * Either 0 or 1; every list lookup uses position - headerCount.
	 */
	private int headerCount;
	private String dayDesc;
	/**
	 * Cleared when a drag starts from the handle and set back in onItemClear, which uses it to
	 * decide whether to refresh all rows.
	 */
	private boolean onCard = true;
	private MapPositiveClickListener mToolClickListener;
	private StartResultActivityCallback mStartResultActivityCallback;

	public ExercisesRecyclerAdapter(Context context, List<?> exercises, Object mDay, OnStartDragListener startDragListener, UpdatePositionListener updatePositionListener) {
		this.context = context;
		this.exercises = exercises;
		this.mDay = mDay;
		this.imageLoader = ImageLoader.getInstance();

		String desc;
		if (mDay instanceof MockProgramDay) {
			desc = ((MockProgramDay) mDay).getDescription();
		} else {
			desc = ((ProgramDay) mDay).getDescription();
		}

		// With no exercises and no description, the day is shown as a rest day through a header
		// holding that text; with exercises but an empty description, there is no header.
		if (this.exercises.isEmpty() && TextUtils.isEmpty(desc)) {
			dayDesc = context.getResources().getString(R.string.day_of_rest);
			headerCount = 1;
		} else {
			dayDesc = desc;
			if (TextUtils.isEmpty(dayDesc)) {
				headerCount = 0;
			}
		}
		// This final assignment decides headerCount: 1 whenever dayDesc is non-empty, otherwise 0.
		headerCount = TextUtils.isEmpty(dayDesc) ? 0 : 1;

		mDragStartListener = startDragListener;
		this.updatePositionListener = updatePositionListener;

	}

	public void setStartProgramCallback(StartResultActivityCallback mStartProgramCallback) {
		this.mStartResultActivityCallback = mStartProgramCallback;
	}

	public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
		mToolClickListener = toolsClickListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the header, and only when headerCount is 1.
		switch (position) {
			case 0:
				return headerCount == 0 ? TYPE_CELL : TYPE_HEADER;
		}
		return TYPE_CELL;
	}

	@Override
	public int getItemCount() {
		// For example, 3 exercises with a header give 4 rows.
		return exercises.size() + headerCount;
	}

	@Override
	public ExercisesRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = null;
		View view;
		switch (viewType) {
			case TYPE_HEADER:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_big_with_desc, parent, false);
				holder = new MyViewHolder(view, viewType);
				break;
			case TYPE_CELL:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_exercise_small, parent, false);
				holder = new MyViewHolder(view, viewType);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ExercisesRecyclerAdapter.MyViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case TYPE_HEADER:
				Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
				holder.dayHeaderDesc.setTypeface(face);
				holder.dayHeaderDesc.setText(headerCount != 0 ? dayDesc : context.getResources().getString(R.string.day_of_rest));
				break;
			case TYPE_CELL:
				bindSmallCart(holder, position);
				break;
		}
	}

	/**
	 * With a header, position 1 maps to list index 0; without one, position 0 does.
	 */
	private void bindSmallCart(ExercisesRecyclerAdapter.MyViewHolder holder, int position) {
		String dayName = "";
		String dayDesc = "";
		// Rows are recycled, so visibility is reset on every bind; the description is shown again
		// only when the comment is non-empty.
		holder.dayDesc.setVisibility(View.GONE);
		// A catalog exercise is looked up by its master id; if it is missing, the name stays
		// empty, the image is hidden, and both listeners get null, so taps do nothing.
		if (exercises.get(position - headerCount) instanceof MockProgramExercise) {
			MockProgramExercise mockProgramExercise = (MockProgramExercise) exercises.get(position - headerCount);
			Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseFromCatalogByMasterId(mockProgramExercise.getExerciseId());
			if (exercise != null) {
				dayName = exercise.getLocalisedName();
				dayDesc = mockProgramExercise.getComment();
				holder.dayImage.setVisibility(View.VISIBLE);
				setImageResource(holder.dayImage, exercise);
			} else {
				holder.dayImage.setVisibility(View.GONE);
			}
			holder.dragImage.setVisibility(View.GONE);
			setToolListenersForHolder(holder, position, exercise);
			setStartResultActivityListener(holder, exercise);
		} else {
			Exercise exercise = (Exercise) exercises.get(position - headerCount);
			// For a user's day, the comment comes from the day-to-exercise link row, which is read
			// from the database on each bind.
			if (mDay != null) {
				ProgramToExercise programToExerciseByDayAndExerciseId = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramToExerciseByDayAndExerciseId(((ProgramDay) mDay).getId(), exercise.getId());
				dayDesc = programToExerciseByDayAndExerciseId.getComment();
			}
			dayName = exercise.getLocalisedName();
			// The handle stays hidden until updateCardPos makes it visible for a row.
			holder.dragImage.setVisibility(View.GONE);
			setStartResultActivityListener(holder, exercise);
			setMoveListenersForHolder(holder, position, exercise);
			setToolListenersForHolder(holder, position, exercise);
			setImageResource(holder.dayImage, exercise);
		}

		holder.dayName.setText(dayName);
		holder.dayDesc.setVisibility(TextUtils.isEmpty(dayDesc) ? View.GONE : View.VISIBLE);

		holder.dayDesc.setText(dayDesc);

		// The menu icon is hidden when isGymGuide() returns true, and shown otherwise.
		if (holder.clickImage != null) {
			if (AndroidApplication.getInstance().isGymGuide()) {
				holder.clickImage.setVisibility(View.GONE);
			} else {
				holder.clickImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Image priority: a technique_2 id (non-empty and not "0") resolved as drawable "i"+id, with a
	 * remote URL used when no such drawable is found; then embedded technique bytes; then the exercise
	 * type's icon.
	 */
	private void setImageResource(ImageView dayImage, final Exercise exercise) {
		if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
			Log.d("LONG_EX_LOAD_PROBLEM", "exercise.getTechnique_2(): " + exercise.getTechnique_2());
			String uid = exercise.getTechnique_2();
			String imageResource;
			try {
				int imageResourceId = context.getResources().getIdentifier("i" + uid, "drawable", context.getPackageName());
				// getIdentifier gives 0 for a missing drawable instead of throwing; the image server is asked then.
				if (imageResourceId == 0) throw new Resources.NotFoundException("i" + uid);
				imageResource = "drawable://" + String.valueOf(imageResourceId);
			} catch (Exception e) {
				e.printStackTrace();
				imageResource = "http://images.example/img/origs/" + uid + ".jpg";
			}
			imageLoader.displayImage(imageResource, dayImage);
		} else if (exercise.isTechniqueBytes1Avaible()) {
			// The embedded bytes are decoded on the UI thread on every bind.
			Bitmap bmp = BitmapFactory.decodeByteArray(exercise.getTechniqueBytes1(), 0, exercise.getTechniqueBytes1().length);
			dayImage.setImageBitmap(bmp);
		} else {
			// The fallback icon is found by the resource name given by the exercise type.
			dayImage.setImageResource(context.getResources().getIdentifier(exercise.getType().getIcon().getIconResName(), "drawable", context.getPackageName()));
		}
	}

	private void setStartResultActivityListener(ExercisesRecyclerAdapter.MyViewHolder holder, final Exercise exercise) {
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A catalog exercise missing from the database leaves an empty row that opens nothing.
				if (exercise != null) mStartResultActivityCallback.call(exercise);
			}
		});
	}

	/**
	 * The position is captured at bind time, so the map reports the row's position as of the last
	 * bind.
	 */
	private void setToolListenersForHolder(final ExercisesRecyclerAdapter.MyViewHolder holder, final int position, final Exercise ex) {
		if (ex != null) ex.getType().getPresetUID();
		holder.clickImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mToolClickListener != null && ex != null) {
					Map<String, Object> map = new HashMap<>();
					map.put("tools_view", holder.clickImage);
					// Puts the raw list item, a MockProgramExercise or an Exercise, into the map,
					// not the resolved catalog Exercise.
					map.put("exercise", exercises.get(position - headerCount));
					map.put("position", position);
					mToolClickListener.positiveClick(map);
				}
			}
		});
	}

	private void setMoveListenersForHolder(final ExercisesRecyclerAdapter.MyViewHolder holder, final int position, final Exercise exercise) {
		holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN starts the drag and clears onCard, and ACTION_UP refreshes all rows;
				// other actions return false and are left to other handlers.
				final int actionMask = MotionEventCompat.getActionMasked(event);
				switch (actionMask) {
					case MotionEvent.ACTION_DOWN:
						onCard = false;
						mDragStartListener.onStartDrag(holder);
						break;
					case MotionEvent.ACTION_UP:
						notifyDataSetChanged();
						break;
					default:
						return false;
				}
				return true;
			}
		});
	}

	/**
	 * Resolves drawable "i" + technique_1 through getResourceId: 0 if there is no such drawable,
	 * -1 if the lookup throws.
	 */
	public int getTrainingDayImage(Exercise exercise) {
		return getResourceId("i" + exercise.getTechnique_1().toString(), "drawable", context.getPackageName());
	}

	/**
	 * Puts a row into move mode by showing the drag handle and hiding the menu icon, the reverse
	 * of what bindSmallCart and onItemClear set.
	 */
	public void updateCardPos(ExercisesRecyclerAdapter.MyViewHolder holder) {
		holder.dragImage.setVisibility(View.VISIBLE);
		holder.clickImage.setVisibility(View.GONE);
	}

	public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
		int id;
		try {
			id = context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
		} catch (Exception e) {
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	public List<?> getItems() {
		return exercises;
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Swaps list items and reports indices without the header offset; for example, with a
		// header, moving position 2 to 3 swaps indices 1 and 2.
		Collections.swap(exercises, fromPosition - headerCount, toPosition - headerCount);
		notifyItemMoved(fromPosition, toPosition);
		updatePositionListener.changePosition(fromPosition - headerCount, toPosition - headerCount);
		return true;
	}

	@Override
	public void onItemDismiss(int position) {
	}

	interface StartResultActivityCallback {
		void call(Exercise exercise);
	}

	/**
	 * A header holder sets only dayHeaderDesc, and a cell holder sets every field except that one;
	 * the other fields stay null.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		boolean moveable = false;
		TextView dayName;
		TextView dayDesc;
		TextView dayHeaderDesc; 
		ImageView dayImage;
		ImageView dragImage;
		ImageView clickImage;
		RelativeLayout rootView;

		public MyViewHolder(View view, int viewType) {
			super(view);
			// Any view type other than TYPE_HEADER is treated as a cell.
			switch (viewType) {
				case TYPE_HEADER:
					dayHeaderDesc = (TextView) view.findViewById(R.id.headerDesc);
					break;
				default:
					dayImage = (ImageView) view.findViewById(R.id.dayImage);
					dayName = (TextView) view.findViewById(R.id.dayName);
					Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
					dayName.setTypeface(face);
					dayDesc = (TextView) view.findViewById(R.id.dayDesc);
					clickImage = (ImageView) view.findViewById(R.id.imageMenuClick);
					// The tag lets code that receives the menu view get back to its holder.
					clickImage.setTag(this);
					dragImage = (ImageView) view.findViewById(R.id.imageDragCard);
					rootView = (RelativeLayout) view.findViewById(R.id.rl_root_view);
					break;
			}
		}

		@Override
		public void onItemSelected() {
		}

		@Override
		public void onItemClear() {
			// The flag is reset here, when the drag ends, and not on bind: rows bound during the drag
			// must not cancel the refresh.
			if (!onCard) {
				notifyDataSetChanged();
			}
			onCard = true;
			if (clickImage != null) {
				if (AndroidApplication.getInstance().isGymGuide()) {
					clickImage.setVisibility(View.GONE);
				} else {
					clickImage.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
