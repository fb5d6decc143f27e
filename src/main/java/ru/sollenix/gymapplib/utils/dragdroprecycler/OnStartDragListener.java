package ru.sollenix.gymapplib.utils.dragdroprecycler;

import android.support.v7.widget.RecyclerView;

/**
 * The host of a list starts dragging a row, e.g. through ItemTouchHelper.startDrag.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
