package ru.sollenix.gymapplib.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Dialog for choosing an exercise. HistoryPage keeps a field of this type and dismisses it when
 * the page pauses; nothing in the app creates one, so it has no content of its own.
 */
public class ChooseExerciseFragmentDialog extends DialogFragment {
}
