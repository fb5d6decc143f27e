package ru.sollenix.gymapplib.customview.itemadapter.item;

/**
 * An entry of a history item list built from old-format training stamps.
 */
public interface Item {
}
