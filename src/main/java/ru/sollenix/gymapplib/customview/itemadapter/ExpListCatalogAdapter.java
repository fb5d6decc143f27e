/*
 * Feeds an expandable list with catalog groups as headers and their exercises as children. Group
 * rows show the group name and an icon looked up by the group's master id; child rows re-read the
 * exercise from the database and choose an image from several sources. setSearch switches on a
 * mode in which getGroupView expands each group and returns an empty placeholder in place of the
 * header, and leaving that mode collapses every group. The tool button on a child passes the
 * exercise id and the clicked view to a MapPositiveClickListener.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.Log;

public class ExpListCatalogAdapter extends BaseExpandableListAdapter {

	/**
	 * Maps a group's master id to its header icon; ids missing from the map, and groups with no
	 * master id, get the default category icon.
	 */
	private static Map<Long, Integer> categoryIconMap;

	// category master id -> category icon
	static {
		categoryIconMap = new HashMap<>();
		categoryIconMap.put(347L, R.drawable.neck_muscle_category);
		categoryIconMap.put(329L, R.drawable.deltas_muscle_category);
		categoryIconMap.put(330L, R.drawable.back_muscle_category);
		categoryIconMap.put(321L, R.drawable.chest_muscle_category);
		categoryIconMap.put(328L, R.drawable.triceps_muscle_category);
		categoryIconMap.put(327L, R.drawable.biceps_muscle_category);
		categoryIconMap.put(332L, R.drawable.forearm_muscle_category);
		categoryIconMap.put(331L, R.drawable.abs_muscle_category);
		categoryIconMap.put(326L, R.drawable.hips_muscle_category);
		categoryIconMap.put(382L, R.drawable.calves_muscle_category);

	}

	private List<Catalog> groups;
	private Context context;
	private MapPositiveClickListener toolClickListener;
	private ImageLoader imageLoader = null;
	/**
	 * True while searching; getGroupView reads it to expand each group and hide its header.
	 */
	private boolean isSearch = false;

	public ExpListCatalogAdapter(Context context, List<Catalog> groups, MapPositiveClickListener toolClickListener) {
		this.context = context;
		this.toolClickListener = toolClickListener;
		this.groups = groups;
		imageLoader = ImageLoader.getInstance();
	}

	public void clear() {
		groups.clear();
	}

	/**
	 * Appends to the held list, which starts as the constructor's list; only when no list is held
	 * does the given list become it. Nothing here notifies the view of the change.
	 */
	public void addAll(List<Catalog> groups) {
		if (this.groups == null) this.groups = groups;
		else this.groups.addAll(groups);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getExercises().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getExercises().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, which change with the list's contents.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A view tagged "empty" is a search-mode placeholder without the row's child views, so it
		// is replaced by a freshly inflated row instead of being reused.
		if (convertView == null || (convertView.getTag() != null && convertView.getTag().equals("empty"))) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.catalog_row, null);
		}

		TextView text = (TextView) convertView.findViewById(R.id.name);
		text.setText(groups.get(groupPosition).getName());
		Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		text.setTypeface(face);


		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		Long masterId = groups.get(groupPosition).getMasterId();
		Integer resourceIcon = null;
		if (masterId != null) {
			resourceIcon = categoryIconMap.get(masterId);
		}
		if (resourceIcon != null) {
			imageLoader.displayImage("drawable://" + resourceIcon, icon);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.default_muscle_category, icon);
		}


		icon.setVisibility(View.VISIBLE);

		ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
		if (isExpanded)
			indicator.setImageResource(R.drawable.ic_arrow_up);
		else indicator.setImageResource(R.drawable.ic_arrow_down);

		// Expanding here opens each group as soon as it is drawn, and the "empty" tag lets later
		// calls recognise the placeholder.
		if (isSearch) {
			((ExpandableListView) parent).expandGroup(groupPosition);

			// groups are hidden while searching; only the expanded children are shown
			convertView = new FrameLayout(context);
			convertView.setTag("empty");
		}

		return convertView;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.catalog_exercise_row, null);
		}

		// The exercise held in the group supplies only its id, and the row is filled from a fresh
		// database read. If that read returns null, nothing is bound.
		Exercise exercise = groups.get(groupPosition).getExercises().get(childPosition);
		exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(exercise.getId());
		if (exercise != null) {
			Log.d("LOG_TAG", "exercise.getType(): " + exercise.getType());
			// Image sources are tried in order. First, a technique uid other than empty or "0"
			// names the bundled drawable "i" + uid, or a remote image built from the same uid if
			// no such drawable exists. Next come stored technique bytes, then the default icon for
			// an exercise that is not striked, and last the icon of the exercise's type.
			if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {

				String imageResource;
				String uid = exercise.getTechnique_2();

				try {
					int imageResourceId = context.getResources().getIdentifier("i" + uid, "drawable", context.getPackageName());
					// getIdentifier gives 0 for a missing drawable instead of throwing; the image server is asked then.
					if (imageResourceId == 0) throw new Resources.NotFoundException("i" + uid);
					imageResource = "drawable://" + String.valueOf(imageResourceId);
				} catch (Exception e) {
					e.printStackTrace();
					imageResource = "http://images.example/img/origs/" + uid + ".jpg";
				}

				imageLoader.displayImage(imageResource, (ImageView) view.findViewById(R.id.icon));

			} else if (exercise.isTechniqueBytes1Avaible()) {
				Bitmap bmp = BitmapFactory.decodeByteArray(exercise.getTechniqueBytes1(), 0, exercise.getTechniqueBytes1().length);
				((ImageView) view.findViewById(R.id.icon)).setImageBitmap(bmp);

			} else if (!exercise.getIs_striked()) {
				((ImageView) view.findViewById(R.id.icon)).setImageDrawable(AppCompatDrawableManager.get().getDrawable(context, R.drawable.ic_default_training));
			} else {
				((ImageView) view.findViewById(R.id.icon)).setImageResource(context.getResources().getIdentifier(exercise.getType().getIcon().getIconResName(), "drawable", context.getPackageName()));
			}


			TextView labelView = (TextView) view.findViewById(R.id.label);
			Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
			labelView.setTypeface(face);
			labelView.setText(exercise.getLocalisedName());
			// Copied into a final local so the click handler reports the exercise bound to the row
			// at the time of binding.
			final long ex_id = exercise.getId();

			View ex_tools = view.findViewById(R.id.ex_tools);
			if (toolClickListener != null) {
				if (ex_tools != null) {
					exercise.getType().getPresetUID();
					ex_tools.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("LOG_TAG", "ex tool click");
							Map<String, Object> map = new HashMap<>();
							// The listener receives the exercise id under "ex_id" and the tapped
							// view under "view".
							map.put("ex_id", ex_id);
							map.put("view", v);
							toolClickListener.positiveClick(map);
						}
					});
				}
			} else {
				ex_tools.setVisibility(View.GONE);
			}

		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * When leaving search mode every group is collapsed, so headers come back closed.
	 * notifyDataSetChanged then redraws, and in search mode each getGroupView call expands its own
	 * group.
	 */
	public void setSearch(ExpandableListView expandableListView, boolean search) {

		isSearch = search;
		if (!search) {
			for (int i = 0; i < this.getGroupCount(); i++) {
				expandableListView.collapseGroup(i);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Collects every group's exercises into one new list in group order, keeping duplicates.
	 */
	public List<Exercise> getChildrens() {
		List<Exercise> result = Lists.newArrayList();
		for (Catalog catalog : groups) {
			result.addAll(catalog.getExercises());
		}
		return result;
	}
}
