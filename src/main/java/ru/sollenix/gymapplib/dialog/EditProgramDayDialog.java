package ru.sollenix.gymapplib.dialog;

import android.content.Context;

import ru.sollenix.gymapplib.R;

/**
 * The program day dialog prefilled with a day's name and description; OK hands back the edited
 * "name" and "description" (non-null Strings). A null description shows as empty.
 */
public class EditProgramDayDialog extends CreateProgramDayDialog {

    public EditProgramDayDialog(Context context, String name, String description, MapPositiveClickListener listener) {
        super(context, R.string.edit_program_day, R.string.dialog_save, name, description == null ? "" : description, listener);
    }
}
