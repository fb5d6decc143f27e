package ru.sollenix.gymapplib.training;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperAdapter;
import ru.sollenix.gymapplib.utils.dragdroprecycler.ItemTouchHelperViewHolder;
import ru.sollenix.gymapplib.utils.dragdroprecycler.OnStartDragListener;

/**
 * Drags rows up and down (no swipe): a move is passed to the adapter, and the dragged row's holder
 * hears when the drag starts and ends. Drags start from a row's drag handle.
 */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public DragItemTouchCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The drag listener of an adapter that is made before its touch helper: give it to the
     * adapter, then attach the adapter's list.
     */
    public static class DragStarter implements OnStartDragListener {

        private ItemTouchHelper touchHelper;

        public void attach(ItemTouchHelperAdapter adapter, RecyclerView list) {
            touchHelper = new ItemTouchHelper(new DragItemTouchCallback(adapter));
            touchHelper.attachToRecyclerView(list);
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            touchHelper.startDrag(holder);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only rows whose holder takes part in dragging move; a header row stays in place.
        if (!(viewHolder instanceof ItemTouchHelperViewHolder)) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // A header row may share the rows' holder class, so its view type keeps it out of the swap.
        return target instanceof ItemTouchHelperViewHolder && target.getItemViewType() == current.getItemViewType();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
