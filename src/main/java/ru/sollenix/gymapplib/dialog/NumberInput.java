package ru.sollenix.gymapplib.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;
import java.util.Map;

import ru.sollenix.gymapplib.R;

/**
 * The value dialogs' shared parts: their OK / cancel dialog, and showing numbers in and reading
 * them from their value fields.
 */
final class NumberInput {

    private NumberInput() {
    }

    /**
     * Reads a value dialog's fields.
     */
    interface Form {

        /**
         * The map OK hands back, or null (a field without a number) to keep the dialog open.
         */
        Map<String, Object> read(View view);
    }

    /**
     * As below; cancel only closes the dialog.
     */
    static MaterialDialog dialog(Context context, CharSequence title, int layout, Form form,
                                 final MapPositiveClickListener listener) {
        return dialog(context, title, layout, form, new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                listener.positiveClick(map);
            }

            @Override
            public void negativeClick() {
            }
        });
    }

    /**
     * A dialog of the layout's value fields with OK and cancel. OK hands the form's map to the
     * listener and closes the dialog, or keeps it open when the form gives none; cancel calls
     * negativeClick and closes it.
     */
    static MaterialDialog dialog(Context context, CharSequence title, int layout, final Form form,
                                 final MapPositiveNegativeClickListener listener) {
        return new MaterialDialog.Builder(context).title(title)
                .customView(layout, true)
                .positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Map<String, Object> map = form.read(dialog.getCustomView());
                        if (map == null) {
                            return;
                        }
                        listener.positiveClick(map);
                        dialog.dismiss();
                    }
                }).negativeText(R.string.cancel_1).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.negativeClick();
                        dialog.dismiss();
                    }
                }).autoDismiss(false).build();
    }

    /**
     * "60" for 60.0, "2.5" for 2.5, "" for null.
     */
    static String format(Double value) {
        return value == null ? "" : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * The number in the field (a decimal comma is accepted), or null with an error shown on the
     * field when it is empty or not a number.
     */
    static Double read(EditText field) {
        String text = field.getText().toString().trim().replace(',', '.');
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            field.setError(field.getContext().getString(R.string.dialog_enter_number));
            return null;
        }
    }
}
