package ru.sollenix.gymapplib.dialog;

import android.widget.EditText;

import java.math.BigDecimal;

import ru.sollenix.gymapplib.R;

/**
 * Shows numbers in and reads them from the value fields of the edit dialogs.
 */
final class NumberInput {

    private NumberInput() {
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
