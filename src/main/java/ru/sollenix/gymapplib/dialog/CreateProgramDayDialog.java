/*
 * Wraps a MaterialDialog whose custom layout holds a name field and a description field. The
 * constructor builds it once and prefills both fields, and show displays it. OK reads both fields
 * at click time and passes them to the listener; cancel only closes the dialog.
 */
package ru.sollenix.gymapplib.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;

/**
 * Name and description input for a new program day. OK calls the listener with the entered
 * "name" and "description" (both Strings, never null, possibly empty).
 */
public class CreateProgramDayDialog {

    private final MaterialDialog dialog;

    public CreateProgramDayDialog(Context context, MapPositiveClickListener listener) {
        this(context, R.string.new_program_day, R.string.create_program_day, "", "", listener);
    }

    /**
     * Package-private full constructor, so EditProgramDayDialog can reuse the layout with its own
     * title, button text and starting values.
     */
    CreateProgramDayDialog(Context context, int title, int positiveText, String name, String description,
                           final MapPositiveClickListener listener) {
        dialog = new MaterialDialog.Builder(context).title(title).customView(R.layout.dialog_program_day, true)
                .positiveText(positiveText).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The fields are read from the custom view when OK is pressed, so anything
                        // typed after construction is included.
                        View view = dialog.getCustomView();
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", ((EditText) view.findViewById(R.id.day_name)).getText().toString());
                        map.put("description", ((EditText) view.findViewById(R.id.day_description)).getText().toString());
                        listener.positiveClick(map);
                    }
                }).negativeText(R.string.cancel_1).build();
        // Prefilling happens after build because the custom view exists only once the dialog is
        // built. The public constructor passes "", so a new day starts blank.
        View view = dialog.getCustomView();
        ((EditText) view.findViewById(R.id.day_name)).setText(name);
        ((EditText) view.findViewById(R.id.day_description)).setText(description);
    }

    public void show() {
        dialog.show();
    }
}
