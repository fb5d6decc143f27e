package ru.sollenix.gymapplib.dialog;

import java.util.Map;

/**
 * OK / Cancel callback of a dialog: positiveClick gets the result map, negativeClick is called
 * when the user cancels.
 */
public interface MapPositiveNegativeClickListener {

    void positiveClick(Map<String, Object> map);

    void negativeClick();
}
