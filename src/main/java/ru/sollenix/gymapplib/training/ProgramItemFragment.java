/*
 * Lists the days of one program, reloading them on each resume and rebuilding the list after every
 * change. A user's program gets its days from the database and shows them with
 * DaysRecyclerAdapter; a row menu leads to editing or deleting a day, a drag reorders them, and
 * every change is written through DBHelper and followed by delayedSync. A catalog program's days
 * are picked out of the catalog by program id and shown with MockDaysAdapter. The program travels
 * in the arguments as an id and a catalog flag, so a page the framework recreates looks it up
 * again in onCreate.
 */
package ru.sollenix.gymapplib.training;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditProgramDayDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

/**
 * One page of TrainingActivity: the days of one program. A user's program (Program) lists its
 * stored days, which can be renamed, deleted and dragged into a new order; a catalog program
 * (MockProgram) lists its catalog days read-only. A tap on a day opens it in TrainingDayActivity.
 */
public class ProgramItemFragment extends Fragment {

    /**
     * The id and flag are all a recreated page keeps; they tell onCreate where to look the program
     * up.
     */
    private static final String ARG_PROGRAM_ID = "program_id";
    private static final String ARG_IS_MOCK = "is_mock";

    /**
     * Held as Object because it is either a Program or a MockProgram; refresh dispatches on its
     * runtime type and shows nothing for anything else, null included.
     */
    private Object mProgram;
    /**
     * Set in onCreateView, so refresh needs the view to exist, as it does by onResume.
     */
    private RecyclerView daysList;

    public static ProgramItemFragment newInstance(Object program) {
        ProgramItemFragment fragment = new ProgramItemFragment();
        // A fresh page keeps the object itself, so onCreate skips the lookup for it.
        fragment.mProgram = program;
        Bundle args = new Bundle();
        boolean isMock = program instanceof MockProgram;
        args.putBoolean(ARG_IS_MOCK, isMock);
        // Anything that is not a MockProgram is cast to Program, so passing another type throws a
        // ClassCastException here.
        args.putLong(ARG_PROGRAM_ID, isMock ? ((MockProgram) program).getId() : ((Program) program).getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page's program: a Program or a MockProgram.
     */
    public Object getmProgram() {
        return mProgram;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page restored by the fragment manager has only its arguments; the program is looked
        // up again by id.
        if (mProgram == null) {
            // The flag chooses catalog or database; if the lookup gives null, refresh later shows
            // no days.
            long id = getArguments().getLong(ARG_PROGRAM_ID);
            if (getArguments().getBoolean(ARG_IS_MOCK)) {
                mProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(id);
            } else {
                mProgram = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramById(id);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program_days, container, false);
        daysList = (RecyclerView) view.findViewById(R.id.days_list);
        daysList.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Days may have been added, edited or removed in other screens meanwhile.
        refresh();
    }

    private void refresh() {
        if (mProgram instanceof MockProgram) {
            showMockDays((MockProgram) mProgram);
        } else if (mProgram instanceof Program) {
            showDays((Program) mProgram);
        }
    }

    /**
     * The host must be a TrainingActivity; another host makes this cast throw at first use.
     */
    private TrainingActivity host() {
        return (TrainingActivity) getActivity();
    }

    private void showMockDays(final MockProgram program) {
        // A catalog program is read-only: its page has no add-day button.
        host().getFab().setVisibility(View.GONE);
        // Keeps the catalog days whose program id equals this program's, in catalog order.
        final List<MockProgramDay> days = new ArrayList<>();
        for (MockProgramDay day : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()) {
            if (day.getProgramId().equals(program.getId())) {
                days.add(day);
            }
        }
        daysList.setAdapter(new MockDaysAdapter(days, new MockDaysAdapter.DayClickListener() {
            @Override
            public void onDayClick(int position) {
                // The position counts within the filtered list only: the third day of this program
                // gives 2, whatever its index in the whole catalog.
                host().openExerciseActivity(program.getId(), position);
            }
        }));
    }

    private void showDays(final Program program) {
        final DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        final List<ProgramDay> days = db.READ.getProgramDayList(program.getId(), false);
        // The starter is built before the adapter, which needs it, and attached once the adapter
        // exists; a drag start before attach would find no touch helper.
        DragItemTouchCallback.DragStarter dragStarter = new DragItemTouchCallback.DragStarter();
        final MockProgramObject catalog = CatalogProgramFactory.getInstance().fetchMockProgramObject();

        // days is the list given to the adapter and also the list saveDayOrder numbers, so the
        // stored order is whatever order that list holds when a move is reported.
        final DaysRecyclerAdapter adapter = new DaysRecyclerAdapter(catalog, days, null, getContext(), dragStarter,
                new UpdatePositionListener() {
                    @Override
                    public void changePosition(int fromPosition, int toPosition) {
                        // Every reported move stores the whole list again, not just the two given
                        // positions.
                        saveDayOrder(days);
                    }
                }) {
            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                // The base binding runs first, so the long-press listener set after it replaces
                // any the base class put on the row.
                super.onBindViewHolder(holder, position);
                // A long press shows the row's drag handle in place of its menu.
                holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        updateCardPos(holder);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
        };
        // The day opens by program id and its position in the list.
        adapter.setStartProgramCallback(new DaysRecyclerAdapter.StartProgramCallback() {
            @Override
            public void call(MockProgramObject mockProgramObject, List<ProgramDay> programDays, int position) {
                host().openExerciseActivity(program.getId(), position);
            }
        });
        adapter.setToolsClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // The adapter's map carries the tapped menu icon under tools_view, used as the
                // popup's anchor, and the row's day under program_day.
                showDayMenu((View) map.get("tools_view"), (ProgramDay) map.get("program_day"));
            }
        });
        // attach builds the touch helper for this adapter and hooks it to the list, completing the
        // starter the adapter already holds.
        dragStarter.attach(adapter, daysList);
        daysList.setAdapter(adapter);
    }

    /**
     * Stores the list order as the days' sort ids 0, 1, 2...
     */
    static void saveDayOrder(List<ProgramDay> days) {
        DBHelper db = DBHelper.getInstance(AndroidApplication.getAppContext());
        // For example, with days A, B, C, D and C dragged to the top, the list is C, A, B, D and
        // they get sort ids 0, 1, 2, 3, each day rewritten even if its place did not change.
        for (int i = 0; i < days.size(); i++) {
            ProgramDay day = days.get(i);
            day.setSortId((long) i);
            db.WRITE.replaceProgramDay(day);
        }
        // delayedSync is requested once, after all days are written.
        AndroidApplication.getInstance().delayedSync();
    }

    private void showDayMenu(View anchor, final ProgramDay day) {
        // The theme wrapper gives the popup the Toolbar_Popup style.
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getContext(), R.style.Toolbar_Popup), anchor);
        popup.inflate(R.menu.popup_menu_exercises);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any other item just closes the menu; true marks the click as handled.
                int id = item.getItemId();
                if (id == R.id.action_edit) {
                    editDay(day);
                } else if (id == R.id.action_remove) {
                    removeDay(day);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The dialog starts from the localised name, and the name the user confirms is stored as the
     * day's name.
     */
    void editDay(final ProgramDay day) {
        new EditProgramDayDialog(getActivity(), day.getLocalisedName(), day.getDescription(), new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                day.setName(map.get("name").toString());
                day.setDescription(map.get("description").toString());
                // The changed day is written back, a sync is scheduled, and the list is reloaded
                // from the database to show the new text.
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgramDay(day);
                AndroidApplication.getInstance().delayedSync();
                refresh();
            }
        }).show();
    }

    void removeDay(final ProgramDay day) {
        // String.format puts the day's localised name into the resource's placeholder.
        DialogProvider.createSimpleDialog(getActivity(), getString(R.string.delete_training),
                String.format(getString(R.string.are_you_sure_you_want_to_delete_training_day), day.getLocalisedName()),
                getString(R.string.delete_2), getString(R.string.cancel_1), new DialogProvider.SimpleDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Deletes by id, then refresh reloads the list without the removed day.
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgramDay(day.getId());
                        AndroidApplication.getInstance().delayedSync();
                        Toast.makeText(getContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
                        refresh();
                    }

                    // Cancel takes no action here.
                    @Override
                    public void onNegativeClick() {
                    }
                }).show();
    }

    /**
     * Catalog days, one card each, without menu or drag handle.
     */
    static class MockDaysAdapter extends RecyclerView.Adapter<MockDaysAdapter.Holder> {

        /**
         * Reports a tapped row by the adapter position read at tap time.
         */
        interface DayClickListener {
            void onDayClick(int position);
        }

        private final List<MockProgramDay> days;
        private final DayClickListener listener;

        MockDaysAdapter(List<MockProgramDay> days, DayClickListener listener) {
            this.days = days;
            this.listener = listener;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_small, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            MockProgramDay day = days.get(position);
            holder.dayName.setText(day.getName());
            // An empty or null description hides its view, so the card shows only the name.
            holder.dayDesc.setVisibility(TextUtils.isEmpty(day.getDescription()) ? View.GONE : View.VISIBLE);
            holder.dayDesc.setText(day.getDescription());
            // A day without exercises is a rest day.
            boolean rest = CatalogProgramFactory.getInstance().fetchMockProgramObject().extractExerciseIdFromProgramDay(day.getId()).isEmpty();
            // The image tells a rest day from a day with exercises.
            holder.dayImage.setImageResource(rest ? R.drawable.shaker : R.drawable.cup_selected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at the tap rather than at binding, so it stays right if
                    // rows shift; it is NO_POSITION (-1) while the row is being removed.
                    listener.onDayClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView dayName;
            final TextView dayDesc;
            final ImageView dayImage;

            Holder(View itemView) {
                super(itemView);
                dayName = (TextView) itemView.findViewById(R.id.dayName);
                dayDesc = (TextView) itemView.findViewById(R.id.dayDesc);
                dayImage = (ImageView) itemView.findViewById(R.id.dayImage);
                // The shared card layout has a menu icon and a drag handle; catalog days hide
                // both, as they cannot be edited or moved.
                itemView.findViewById(R.id.imageMenuClick).setVisibility(View.GONE);
                itemView.findViewById(R.id.imageDragCard).setVisibility(View.GONE);
            }
        }
    }
}
