package ru.sollenix.gymapplib.utils.dragdroprecycler;

/**
 * A list adapter whose rows can be dragged to a new position.
 */
public interface ItemTouchHelperAdapter {

    /** A dragged row moved from one adapter position to another; true when the move was made. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** The row at position was swiped away. */
    void onItemDismiss(int position);
}
