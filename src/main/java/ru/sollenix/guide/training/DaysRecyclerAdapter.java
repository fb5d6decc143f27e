/*
 * Shows a program's training days as small cards in a RecyclerView and lets the user reorder them
 * by dragging. Each bind reads the day's exercise ids from the database to pick the card image. It
 * also wires the card body to StartProgramCallback and the menu icon to MapPositiveClickListener.
 * Pressing a visible drag handle passes the holder to OnStartDragListener. Moves then arrive in
 * onItemMove, which swaps entries in the days list and reports them to UpdatePositionListener.
 * Binding hides the handle, so updateCardPos must be called on a row before it can be dragged.
 */
package ru.sollenix.guide.training;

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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperAdapter;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperViewHolder;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;
import ru.sollenix.gymapplib.utils.dragdroprecycler.UpdatePositionListener;
import ru.sollenix.gymguide.R;

public class DaysRecyclerAdapter extends RecyclerView.Adapter<DaysRecyclerAdapter.MyViewHolder> implements
        ItemTouchHelperAdapter {

    /**
     * Receives the row's holder on ACTION_DOWN on the drag handle, which is what starts the drag.
     */
    private final OnStartDragListener mDragStartListener;
    private MapPositiveClickListener mToolClickListener;

    final static int TYPE_HEADER = 0;
    final static int TYPE_CELL = 1;

    private Context context;
    private String programDesc;

    private StartProgramCallback mStartProgramCallback;
    /**
     * The constructor stores the caller's list itself, so moves reorder that list in place and
     * getItems and the callback see the new order.
     */
    private List<ProgramDay> days = new ArrayList<>();
    private MockProgramObject mockProgramObject;

    private final UpdatePositionListener updatePositionListener;
    /**
     * One flag for the whole adapter, not per row: every bind sets it to true and a press on any
     * drag handle sets it to false; onItemClear reads it.
     */
    private boolean onCard = true;

    /**
     * @param days        days
     * @param programDesc program desc
     * @param context     context
     */
    public DaysRecyclerAdapter(MockProgramObject mockProgramObject, List<ProgramDay> days,
                               String programDesc, Context context, OnStartDragListener dragStartListener, UpdatePositionListener updateListener) {
        this.context = context;
        this.mockProgramObject = mockProgramObject;
        this.days = days;
        this.programDesc = programDesc;
        this.mDragStartListener = dragStartListener;
        this.updatePositionListener = updateListener;
    }


    public void setStartProgramCallback(StartProgramCallback startProgramCallback) {
        this.mStartProgramCallback = startProgramCallback;
    }

    public void setToolsClickListener(MapPositiveClickListener listener) {
        this.mToolClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The switch has only a default branch, so every position maps to TYPE_CELL.
        int viewType;
        switch (position) {
            default:
                viewType = TYPE_CELL;
                break;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return days != null ? days.size() : 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder constructor ignores viewType, so every row gets the same small card layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_card_small, parent, false);
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_CELL: {
                bindSmallCart(holder, position);
                break;
            }
        }
    }

    private void bindSmallCart(final MyViewHolder holder, final int position) {
        // Every bind puts the row back in normal mode, with the drag handle hidden and the menu
        // icon shown, so the rebind on ACTION_UP also ends drag mode.
        holder.dragImage.setVisibility(View.GONE);
        holder.clickImage.setVisibility(View.VISIBLE);
        onCard = true;
        final ProgramDay programDay = days.get(position);
        // One database read per bind; only the number of ids is used.
        List<Long> exerciseIds = DBHelper.getInstance(context).READ.getExerciseIdsInTraining(programDay.getId());
        int selectedCount = exerciseIds.size();
        // With no exercises the shaker image is set. Otherwise the row's default image is set back,
        // because a recycled holder may still show the shaker.
        if (selectedCount == 0) {
            holder.dayImage.setImageResource(R.drawable.shaker);
        } else {
            holder.dayImage.setImageResource(R.drawable.day_card_default);
        }

        holder.dayName.setText(programDay.getLocalisedName());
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
                    // The receiver gets the icon view to anchor to, the day, and the position
                    // captured when this row was bound.
                    Map<String, Object> params = new HashMap<>();
                    params.put("tools_view", holder.clickImage);
                    params.put("program_day", programDay);
                    params.put("position", position);
                    mToolClickListener.positiveClick(params);
                }
            }
        });

        holder.dragImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up are consumed; other actions return false.
                boolean result = false;
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    // onCard is cleared before the drag starts so that onItemClear later knows a
                    // handle drag took place and rebinds the rows.
                    case MotionEvent.ACTION_DOWN:
                        onCard = false;
                        mDragStartListener.onStartDrag(holder);
                        result = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Rebinding every row here hides the handle again through bindSmallCart.
                        notifyDataSetChanged();
                        result = true;
                        break;
                    default:
                        break;
                }
                return result;
            }
        });

    }

    private void setWholeElementClickListener(final MyViewHolder holder, final int position) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check, so setStartProgramCallback must be called before any
                // card is tapped.
                mStartProgramCallback.call(mockProgramObject, days, position);
            }
        };

        ((View) holder.dayDesc.getParent().getParent()).setOnClickListener(clickListener);
        holder.dayDesc.setOnClickListener(clickListener);
        holder.dayImage.setOnClickListener(clickListener);
    }

    interface StartProgramCallback {
        void call(MockProgramObject mockProgramObject, List<ProgramDay> days, int position);
    }


    /**
     * Returns the adapter's own list in its current order, including any moves.
     */
    public List<ProgramDay> getItems() {
        return days;
    }

    /**
     * Puts one row in drag mode by showing its handle and hiding its menu icon; it lasts until the
     * row is bound again.
     */
    public void updateCardPos(MyViewHolder holder) {
        holder.dragImage.setVisibility(View.VISIBLE);
        holder.clickImage.setVisibility(View.GONE);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the two entries are exchanged. For example, a move from 1 to 3 swaps entries 1 and
        // 3 and leaves entry 2 in place, so a move shifts a single card only when the positions
        // are neighbours. Out-of-range positions throw IndexOutOfBoundsException.
        Collections.swap(days, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The listener is told only after the list and the view have both been updated.
        updatePositionListener.changePosition(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        TextView dayName;
        TextView dayDesc;
        ImageView dayImage;
        ImageView clickImage;
        ImageView dragImage;

        public MyViewHolder(View itemView, int type) {
            super(itemView);

            dayImage = (ImageView) itemView.findViewById(R.id.dayImage);
            dayName = (TextView) itemView.findViewById(R.id.dayName);
            // The font is loaded from assets again for each new holder.
            Typeface dayNameTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            dayName.setTypeface(dayNameTypeFace);
            dayDesc = (TextView) itemView.findViewById(R.id.dayDesc);
            clickImage = (ImageView) itemView.findViewById(R.id.imageMenuClick);
            // The holder is stored as the icon's tag, so code that has only the icon view can get
            // the row back through getTag.
            clickImage.setTag(MyViewHolder.this);
            dragImage = (ImageView) itemView.findViewById(R.id.imageDragCard);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
            // The rows are rebound only if a handle drag started since the last bind; the menu
            // icon is shown again either way.
            if (!onCard)
                notifyDataSetChanged();
            clickImage.setVisibility(View.VISIBLE);
        }
    }
}
