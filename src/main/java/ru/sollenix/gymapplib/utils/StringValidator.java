package ru.sollenix.gymapplib.utils;

import android.content.Context;

/**
 * A check of the text typed in an input dialog. Checks can be chained: the next one runs only
 * when this one passes, so the first failing check gives the message.
 */
public abstract class StringValidator {

    private final StringValidator next;

    protected StringValidator() {
        this(null);
    }

    protected StringValidator(StringValidator next) {
        this.next = next;
    }

    /**
     * Returns the message to show for text, or null when it passes this check and the chained ones.
     */
    public String validate(Context context, String text) {
        String error = check(context, text);
        if (error == null && next != null) {
            return next.validate(context, text);
        }
        return error;
    }

    /**
     * This check alone: the message for text, or null when it passes.
     */
    protected abstract String check(Context context, String text);
}
