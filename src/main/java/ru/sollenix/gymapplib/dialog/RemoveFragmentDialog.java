/*
 * Builds a delete-confirmation dialog from the listener, title and message given to newInstance,
 * and sends its two buttons to that listener. newInstance puts all three into plain fields rather
 * than into fragment arguments, and onCreateDialog reads those fields when it builds the dialog.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

import ru.sollenix.gymapplib.R;

/**
 * Delete confirmation with a given title and message. The delete button calls positiveClick with
 * an empty map (the caller knows what to delete), cancel calls negativeClick.
 */
public class RemoveFragmentDialog extends DialogFragment {

    /**
     * Set only by newInstance. Both buttons call it, so it must be non-null by the time a button
     * is pressed.
     */
    private MapPositiveNegativeClickListener clickListener;
    private String title;
    private String message;

    public static RemoveFragmentDialog newInstance(MapPositiveNegativeClickListener listener, String title, String message) {
        RemoveFragmentDialog f = new RemoveFragmentDialog();
        f.clickListener = listener;
        f.title = title;
        f.message = message;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // autoDismiss is left at the builder's default here, unlike NumberInput's dialogs. The
        // dialog therefore closes itself after either button, and neither callback dismisses it.
        return new MaterialDialog.Builder(getActivity()).title(title).content(message)
                .positiveText(R.string.dialog_delete).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // A new empty map is made on each press. The listener gets no data from
                        // this dialog.
                        clickListener.positiveClick(new HashMap<String, Object>());
                    }
                }).negativeText(R.string.cancel_1).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clickListener.negativeClick();
                    }
                }).build();
    }
}
