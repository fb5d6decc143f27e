/*
 * Backs a checkable two-level list of program days and their exercises, where each group is a
 * catalog MockProgramDay or a stored ProgramDay and each child is an Exercise or a
 * MockProgramExercise. A parallel `checks` matrix holds one Boolean per child; a group's check box
 * has no state of its own and is derived from its children's entries. Both kinds of check box
 * listener write into the matrix and then call the overridden notifyDataSetChanged. That method
 * shows the activity's enter action only while some child is checked, then redraws rows so group
 * and child boxes agree. It reads `activity.menu`, which must exist before the first check change.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.history.PickTrainingActivity;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;

public class PickExercisesExpandableListAdapter extends BaseExpandableListAdapter {

    private final PickTrainingActivity activity;
    private final ImageLoader imageLoader;

    /**
     * Each pair holds a group object in `first` and its children in `second`. `checks` is sized
     * from this list only in init, so the group and child indices of both must line up; reshaping
     * `data` afterwards leaves `checks` at the old sizes.
     */
    public ArrayList<Pair<Object, ArrayList<Object>>> data;
    /**
     * `checks.get(i).get(j)` is the state of child j in group i, and every entry starts false.
     */
    public ArrayList<ArrayList<Boolean>> checks;

    public PickExercisesExpandableListAdapter(final PickTrainingActivity activity, ArrayList<Pair<Object, ArrayList<Object>>> data) {
        this.activity = activity;
        this.data = data;
        this.imageLoader = ImageLoader.getInstance();
        init();
    }

    private void init() {
        checks = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ArrayList<Boolean> values = new ArrayList<>();
            for (int j = 0; j < data.get(i).second.size(); j++) {
                values.add(false);
            }
            checks.add(values);
        }
    }

    /**
     * Returns true only when every child of the group is checked, so [true, false] gives false. An
     * empty group gives true because the loop never runs.
     */
    private boolean isParentChecked(int groupId) {
        boolean isChecked = true;
        for (int j = 0; j < checks.get(groupId).size(); j++) {
            if (!checks.get(groupId).get(j)) {
                isChecked = false;
                break;
            }
        }
        return isChecked;
    }

    /**
     * Writes only when the requested value differs from the derived group state. For example, with
     * children [true, false] the derived state is false, so passing true sets both entries to
     * true. Passing false for that same partly checked group changes nothing.
     */
    private void setParentChecked(int groupId, boolean value) {
        if ((isParentChecked(groupId) && !value) || (!isParentChecked(groupId) && value)) {
            for (int j = 0; j < checks.get(groupId).size(); j++) {
                checks.get(groupId).set(j, value);
            }
        }
    }

    /**
     * True as soon as any child entry in any group is true; this drives the visibility of the
     * enter menu item.
     */
    private boolean isSthChecked() {
        boolean isChecked = false;
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).second.size(); j++) {
                if (checks.get(i).get(j)) {
                    isChecked = true;
                    break;
                }
            }
        }
        return isChecked;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The returned object is either an Exercise or a MockProgramExercise, and getChildView
        // branches on which one it is.
        return data.get(groupPosition).second.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.training_set_row_check, null);
        }

        Exercise exercise = null;
        MockProgramExercise mockProgramExercise = null;
        // Any child that is not an Exercise is cast to MockProgramExercise and resolved, on every
        // bind, to the catalog Exercise with its exercise id through a database read.
        if (getChild(groupPosition, childPosition) instanceof Exercise) {
            exercise = (Exercise) getChild(groupPosition, childPosition);
        } else {
            mockProgramExercise = (MockProgramExercise) getChild(groupPosition, childPosition);
            exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseFromCatalogByMasterId(mockProgramExercise.getExerciseId());
        }

        setImageForExercise(exercise, (ImageView) convertView.findViewById(R.id.icon));

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);
        TextView exerciseName = (TextView) convertView.findViewById(R.id.exercise_name);
        TextView description = (TextView) convertView.findViewById(R.id.tfComment);

        Typeface typeName = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface typeDescription = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        exerciseName.setTypeface(typeName);
        description.setTypeface(typeDescription);
        exerciseName.setText(exercise.getLocalisedName());
        // Only catalog children show their comment. Stored exercises hide the description and
        // centre the remaining name vertically in the data container.
        if (mockProgramExercise != null) {
            description.setVisibility(View.VISIBLE);
            description.setText(mockProgramExercise.getComment());
        } else {
            description.setVisibility(View.GONE);
            LinearLayout dataContainer = (LinearLayout) convertView.findViewById(R.id.data_container);
            dataContainer.setGravity(Gravity.CENTER_VERTICAL);
        }

        // a recycled view still carries the listener of its previous position
        checkBox.setOnCheckedChangeListener(null);
        // The box shows the matrix value, set while no listener is attached so that no write-back
        // happens.
        checkBox.setChecked(checks.get(groupPosition).get(childPosition));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The captured positions are those of this bind. After the matrix is updated, the
                // redraw recomputes the group box through isParentChecked and refreshes the menu
                // item.
                checks.get(groupPosition).set(childPosition, isChecked);
                notifyDataSetChanged();
            }
        });

        // Every child bind replaces the list's single child click listener. Clicking anywhere on a
        // row toggles that row's own check box, which then runs the check listener above.
        activity.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);
                checkBox.setChecked(!checkBox.isChecked());
                // Returning true marks the click as consumed.
                return true;
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).second.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition).first;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_day_row, null);
        }

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);
        TextView dayName = (TextView) convertView.findViewById(R.id.dayName);
        TextView dayDesc = (TextView) convertView.findViewById(R.id.dayDesc);

        Typeface typeName = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface typeDescription = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        dayName.setTypeface(typeName);
        dayDesc.setTypeface(typeDescription);

        // A catalog day shows its description only when it is non-null and non-empty. Any other
        // group object is cast to ProgramDay and shows only its localised name.
        if (getGroup(groupPosition) instanceof MockProgramDay) {
            MockProgramDay day = (MockProgramDay) getGroup(groupPosition);
            dayName.setText(day.getName());
            if (day.getDescription() != null && !day.getDescription().isEmpty()) {
                dayDesc.setVisibility(View.VISIBLE);
                dayDesc.setText(day.getDescription());
            } else {
                dayDesc.setVisibility(View.GONE);
            }
        } else {
            ProgramDay day = (ProgramDay) getGroup(groupPosition);
            dayName.setText(day.getLocalisedName());
            dayDesc.setVisibility(View.GONE);
        }

        // a recycled view still carries the listener of its previous group
        checkBox.setOnCheckedChangeListener(null);
        // The group box reflects whether all of its children are checked, set with the listener
        // detached so it does not rewrite the children.
        checkBox.setChecked(isParentChecked(groupPosition));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the group box overwrites every child entry of that group, and the redraw
                // then updates the child boxes.
                setParentChecked(groupPosition, isChecked);
                notifyDataSetChanged();
            }
        });

        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        if (isExpanded)
            indicator.setImageResource(R.drawable.ic_arrow_up);
        else
            indicator.setImageResource(R.drawable.ic_arrow_down);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Picks the first of the four technique values that is non-null, non-empty and not "0". For
     * example, technique_1 "0" and technique_2 "12" give "12", and the drawable "i12" is looked up
     * next. With no usable value, the exercise type's icon is shown instead.
     */
    private void setImageForExercise(Exercise exercise, ImageView imageView) {
        String exerciseTeh = null;
        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")) {
            exerciseTeh = exercise.getTechnique_1();
        } else if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
            exerciseTeh = exercise.getTechnique_2();
        } else if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) {
            exerciseTeh = exercise.getTechnique_3();
        } else if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0")) {
            exerciseTeh = exercise.getTechnique_4();
        }

        if (exerciseTeh != null) {
            String imageResource;
            try {
                int imageResourceId = activity.getResources().getIdentifier("i" + exerciseTeh, "drawable", activity.getPackageName());
                // getIdentifier gives 0 for a missing drawable instead of throwing; the image server is asked then.
                if (imageResourceId == 0) throw new Resources.NotFoundException("i" + exerciseTeh);
                imageResource = "drawable://" + String.valueOf(imageResourceId);
            } catch (Exception e) {
                e.printStackTrace();
                imageResource = "http://images.example/img/origs/" + exerciseTeh + ".jpg";
            }
            imageLoader.displayImage(imageResource, imageView);
        } else {
            imageView.setImageResource(activity.getResources().getIdentifier(exercise.getType().getIcon().getIconResName(), "drawable", activity.getPackageName()));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The enter action is visible only while at least one child is checked. The super call
        // then makes the list rebind its visible rows.
        MenuItem menuItem = activity.menu.findItem(R.id.action_enter);
        menuItem.setVisible(isSthChecked());

        super.notifyDataSetChanged();
    }
}
