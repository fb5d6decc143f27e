/*
 * Lists one program day's exercises in a RecyclerView and handles the row actions for one page of
 * the day pager. The day is either a catalog MockProgramDay, read from CatalogProgramFactory and
 * never changed, or a user's ProgramDay, whose program_to_exercise rows come from DBHelper.
 * refresh rebuilds the whole adapter from storage on every resume and after each removal. It keeps
 * rowIds aligned index by index with the shown user exercises, so drags and removals can map a
 * list position to a database row. The host must be a TrainingDayActivity, which owns the shared
 * floating button and the screens that rows open.
 */
package ru.sollenix.gymapplib.excercise;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.ProgramToExercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.training.DragItemTouchCallback;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

/**
 * One page of TrainingDayActivity: the exercises of one program day. A tap opens the exercise's
 * results for this day; the row menu opens its history or graph or removes it from the day; the
 * rows of a user's day can be dragged into a new order.
 */
public class DayExercisesFragment extends Fragment {

    /**
     * The day's id and kind go into the arguments so that onCreate can reload the day when the
     * fragment is recreated without newInstance.
     */
    private static final String ARG_DAY_ID = "day_id";
    private static final String ARG_IS_MOCK = "is_mock";

    /**
     * Holds either a MockProgramDay or a ProgramDay. refresh branches on its type and shows
     * nothing when it is null.
     */
    private Object mDay;
    private RecyclerView exercisesList;
    /**
     * Ids of the day's program_to_exercise rows, in the order the exercises are shown.
     */
    private final List<Long> rowIds = new ArrayList<>();

    public static DayExercisesFragment newInstance(Object day) {
        DayExercisesFragment fragment = new DayExercisesFragment();
        fragment.mDay = day;
        Bundle args = new Bundle();
        // Any object that is not a MockProgramDay is cast to ProgramDay here.
        boolean isMock = day instanceof MockProgramDay;
        args.putBoolean(ARG_IS_MOCK, isMock);
        args.putLong(ARG_DAY_ID, isMock ? ((MockProgramDay) day).getId() : ((ProgramDay) day).getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page restored by the fragment manager has only its arguments.
        if (mDay == null) {
            long id = getArguments().getLong(ARG_DAY_ID);
            if (getArguments().getBoolean(ARG_IS_MOCK)) {
                mDay = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(id);
            } else {
                mDay = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayById(id);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_exercises, container, false);
        exercisesList = (RecyclerView) view.findViewById(R.id.exercises_list);
        exercisesList.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every page sets the shared floating button's listener when it resumes, so the listener
        // set by the page resumed last wins.
        host().getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host().openAddExerciseActivity(getDayId());
            }
        });
        // Exercises may have been added in AddExerciseActivity meanwhile.
        refresh();
    }

    /**
     * The cast is unchecked, so this fragment only works inside TrainingDayActivity.
     */
    private TrainingDayActivity host() {
        return (TrainingDayActivity) getActivity();
    }

    /**
     * Read from the arguments rather than from mDay, so it is available even before onCreate
     * reloads the day.
     */
    private long getDayId() {
        return getArguments().getLong(ARG_DAY_ID);
    }

    private void refresh() {
        final List<Object> exercises = new ArrayList<>();
        if (mDay instanceof MockProgramDay) {
            for (MockProgramExercise exercise : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramExercisesList()) {
                // Catalog exercises are picked from the whole catalog by day id. rowIds is not
                // touched here, because catalog rows are never dragged or removed.
                if (exercise.getDayId().equals(getDayId())) {
                    exercises.add(exercise);
                }
            }
        } else if (mDay != null) {
            DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
            rowIds.clear();
            for (ProgramToExercise row : db.READ.getProgramToExercisesInDay(getDayId())) {
                Exercise exercise = db.READ.getExerciseById(row.getExerciseId());
                // A row whose exercise no longer exists is left out of both lists, which keeps
                // rowIds and exercises at matching indexes.
                if (exercise != null) {
                    rowIds.add(row.getId());
                    exercises.add(exercise);
                }
            }
        } else {
            return;
        }

        // Each refresh creates a new drag starter and adapter. attach links them to this
        // RecyclerView before the adapter is set.
        DragItemTouchCallback.DragStarter dragStarter = new DragItemTouchCallback.DragStarter();
        final ExercisesRecyclerAdapter adapter = new ExercisesRecyclerAdapter(getContext(), exercises, mDay, dragStarter,
                new UpdatePositionListener() {
                    @Override
                    public void changePosition(int fromPosition, int toPosition) {
                        // Mirrors the adapter's move in rowIds and saves it at once. For example,
                        // moving index 2 to 1 swaps those two ids, then rewrites positions 0, 1
                        // and 2 in the new order.
                        Collections.swap(rowIds, fromPosition, toPosition);
                        saveOrder();
                    }
                }) {
            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // A long press on a user's exercise shows its drag handle in place of its menu.
                if (holder.rootView != null && !(mDay instanceof MockProgramDay)) {
                    holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            updateCardPos(holder);
                            return true;
                        }
                    });
                }
            }
        };
        adapter.setStartProgramCallback(new ExercisesRecyclerAdapter.StartResultActivityCallback() {
            @Override
            public void call(Exercise exercise) {
                host().openResultActivity(exercise.getId(), getDayId());
            }
        });
        adapter.setToolsClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // The adapter passes the row's tools view and item in the map. indexOf finds the
                // item's index, which for a user's day is also its index in rowIds.
                showExerciseMenu((View) map.get("tools_view"), map.get("exercise"), exercises.indexOf(map.get("exercise")));
            }
        });
        dragStarter.attach(adapter, exercisesList);
        exercisesList.setAdapter(adapter);
    }

    /**
     * Writes the shown order as the rows' positions 0, 1, 2...
     */
    private void saveOrder() {
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateProgramToExercisePositions(rowIds);
        AndroidApplication.getInstance().delayedSync();
    }

    private void showExerciseMenu(View anchor, final Object item, final int index) {
        // A catalog day names its exercises by catalog master id.
        final Long exerciseId = item instanceof Exercise ? ((Exercise) item).getId()
                : DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                .getExerciseFromCatalogByMasterId(((MockProgramExercise) item).getExerciseId()).getId();
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getContext(), R.style.Toolbar_Popup), anchor);
        popup.inflate(R.menu.popup_menu_day_exercise);
        // Catalog days cannot be changed.
        popup.getMenu().findItem(R.id.action_remove).setVisible(item instanceof Exercise);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.action_history) {
                    host().openHistoryDetailActivity(exerciseId);
                } else if (id == R.id.action_graph) {
                    host().startGraphActivity(exerciseId);
                } else if (id == R.id.action_remove) {
                    // index was captured when the menu opened. Remove is shown only for user days,
                    // where that index matches rowIds.
                    removeExercise(index);
                }
                return true;
            }
        });
        popup.show();
    }

    private void removeExercise(int index) {
        // Deletes the row by its id, queues a sync, then rebuilds the list so that rowIds matches
        // the database again.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgramToExercise(rowIds.get(index));
        AndroidApplication.getInstance().delayedSync();
        refresh();
    }
}
