/*
 * Shows the days of a program as small cards that can be dragged into a new order. On each bind a
 * day gets an icon, its name and its description, plus three listeners. A row tap hands the whole
 * list and the position to StartProgramCallback. The menu icon sends a map to
 * MapPositiveClickListener. A touch on the drag handle starts a drag through OnStartDragListener.
 * onItemMove swaps entries in the shared list and reports each move to UpdatePositionListener. The
 * onCard flag links the handle's touch listener to the holder's onItemClear, so a finished drag
 * triggers one full refresh.
 */
package ru.sollenix.gymapplib.training;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperAdapter;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperViewHolder;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;

/**
 * Adapter for displaying the days of a program
 */
public class DaysRecyclerAdapter extends RecyclerView.Adapter<DaysRecyclerAdapter.MyViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Used for the database query on each bind and for loading the font asset in every holder.
     */
    private Context context;
    private MockProgramObject mockProgramObject;
    /**
     * The constructor replaces this with the caller's list itself. onItemMove therefore reorders
     * the caller's list in place, and getItems returns that same list.
     */
    private List<ProgramDay> days = new ArrayList<>();
    static final int TYPE_HEADER = 0;
    static final int TYPE_CELL = 1;
    private String programDesc;
    /**
     * True unless a drag began from the handle. ACTION_DOWN clears it, and onItemClear sets it
     * again.
     */
    private boolean onCard = true;


    private StartProgramCallback mStartProgramCallback;
    private MapPositiveClickListener mToolClickListener;
    private final OnStartDragListener mDragStartListener;
    private final UpdatePositionListener updatePositionListener;


    public DaysRecyclerAdapter(MockProgramObject mockProgramObject,
                               List<ProgramDay> days,
                               String programDesc,
                               Context context,
                               OnStartDragListener dragStartListener,
                               UpdatePositionListener updatePositionListener) {
        this.context = context;
        this.mockProgramObject = mockProgramObject;
        this.days = days;
        this.programDesc = programDesc;
        mDragStartListener = dragStartListener;
        this.updatePositionListener = updatePositionListener;

    }

    public void setStartProgramCallback(StartProgramCallback startProgramCallback){
        this.mStartProgramCallback = startProgramCallback;
    }

    public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
        mToolClickListener = toolsClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CELL;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (days != null ? days.size() : 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // viewType does not change the layout; every row inflates the small card.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_card_small, viewGroup, false);
        return new MyViewHolder(v, viewType);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case TYPE_CELL:
                bindSmallCart(holder, position);
                break;
        }
    }

    /**
     * Every bind returns the row to normal mode, with the menu icon shown and the handle hidden.
     * This undoes updateCardPos on a recycled holder.
     */
    private void bindSmallCart(final MyViewHolder holder, final int position) {
        holder.dragImage.setVisibility(View.GONE);
        holder.clickImage.setVisibility(View.VISIBLE);

        final ProgramDay programDay = days.get(position);
        // An empty id list shows the shaker icon. Any exercise at all, for example one id, shows
        // cup_selected.
        List<Long> ids = DBHelper.getInstance(context).READ.getExerciseIdsInTraining(programDay.getId());

        if(ids.size() == 0){
            holder.dayImage.setImageResource(R.drawable.shaker);
        }
        else {
            holder.dayImage.setImageResource(R.drawable.cup_selected);
        }

        holder.dayName.setText(programDay.getLocalisedName());

        // A null or empty description hides the text view, so the card shrinks to the name.
        if (TextUtils.isEmpty(programDay.getDescription())) {
            holder.dayDesc.setVisibility(View.GONE);
        } else {
            holder.dayDesc.setVisibility(View.VISIBLE);
            holder.dayDesc.setText(programDay.getDescription());
        }

        setWholeElementClickListener(holder, position);

        holder.clickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolClickListener != null) {
                    // The listener reads these three keys: the clicked icon view, the day and the
                    // bound position.
                    Map<String, Object> map = new HashMap<>();
                    map.put("tools_view", holder.clickImage);
                    map.put("program_day", programDay);
                    map.put("position", position);
                    mToolClickListener.positiveClick(map);
                }
            }
        });

        holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and UP are consumed. Every other action returns false and is passed on.
                boolean needMove = true;

                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        onCard = false;

                        mDragStartListener.onStartDrag(holder);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                        // Rebinds every row, which hides the handles and refreshes the positions
                        // captured by the listeners.
                        notifyDataSetChanged();
                        break;

                    default:
                        needMove = false;
                        break;
                }

                return needMove;
            }
        });
    }

    private void setWholeElementClickListener(final MyViewHolder holder, final int position) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so setStartProgramCallback must be called before
                // any row can be tapped.
                mStartProgramCallback.call(mockProgramObject, days, position);
            }
        };
        holder.rootView.setOnClickListener(clickListener);
    }

    public List<ProgramDay> getItems() {
        return days;
    }

    /**
     * Declared as an inner class so it can read context and onCard and call notifyDataSetChanged
     * on the adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageView dayImage;
        TextView dayName, dayDesc;
        ImageView clickImage;
        ImageView dragImage;
        RelativeLayout rootView;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);

            dayImage = (ImageView) itemView.findViewById(R.id.dayImage);

            dayName = (TextView) itemView.findViewById(R.id.dayName);
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            dayName.setTypeface(font);

            dayDesc = (TextView) itemView.findViewById(R.id.dayDesc);
            clickImage = (ImageView) itemView.findViewById(R.id.imageMenuClick);
            // The tag lets code that holds only the icon view find its holder.
            clickImage.setTag(this);

            dragImage = (ImageView) itemView.findViewById(R.id.imageDragCard);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rl_root_view);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
            // The full refresh runs only when a drag started from the handle. A touch on the handle
            // clears the flag and the end of the drag sets it again; rows bound during the drag
            // leave it alone.
            if (!onCard) notifyDataSetChanged();
            onCard = true;
            // Restores the menu icon once the drag ends.
            clickImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts a row into drag mode: the handle is shown and the menu icon is hidden. The next bind
     * reverses this.
     */
    public void updateCardPos(final MyViewHolder holder){
        holder.dragImage.setVisibility(View.VISIBLE);
        holder.clickImage.setVisibility(View.GONE);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps exactly two entries, and the listener gets the same pair. For example, [A, B, C]
        // moved from 0 to 1 becomes [B, A, C] and reports (0, 1).
        Collections.swap(days, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        updatePositionListener.changePosition(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    interface StartProgramCallback{
        void call(MockProgramObject mockProgramObject, List<ProgramDay> programDays, int position);
    }
}
