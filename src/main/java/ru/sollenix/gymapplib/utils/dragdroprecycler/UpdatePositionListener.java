package ru.sollenix.gymapplib.utils.dragdroprecycler;

/**
 * Stores the new order after a row moved from one list index to another.
 */
public interface UpdatePositionListener {

    void changePosition(int fromPosition, int toPosition);
}
