package ru.sollenix.gymapplib.dialog;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A one-line text input dialog made by DialogProvider.createInputTextDialog. The caller closes it
 * with cancel() from its listener.
 */
public class EditDialog {

    private final MaterialDialog dialog;
    private InputMethodManager imm;

    EditDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows the dialog with initialText in the field (all selected) and opens the soft keyboard.
     */
    public void show(String initialText, InputMethodManager imm) {
        this.imm = imm;
        EditText input = dialog.getInputEditText();
        input.setError(null);
        input.setText(initialText);
        input.selectAll();
        input.requestFocus();
        dialog.show();
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Closes the dialog and the soft keyboard opened by show.
     */
    public void cancel() {
        if (imm != null) {
            imm.hideSoftInputFromWindow(dialog.getInputEditText().getWindowToken(), 0);
        }
        dialog.cancel();
    }
}
