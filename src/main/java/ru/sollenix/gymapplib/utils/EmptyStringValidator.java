/*
 * Rejects blank names as one link of a StringValidator chain: a failing check returns the
 * empty-name message, so validate skips every check chained after it.
 */
package ru.sollenix.gymapplib.utils;

import android.content.Context;

import ru.sollenix.gymapplib.R;

/**
 * Rejects a name that is empty or only blanks.
 */
public class EmptyStringValidator extends StringValidator {

    public EmptyStringValidator() {
        super();
    }

    public EmptyStringValidator(StringValidator next) {
        super(next);
    }

    @Override
    protected String check(Context context, String text) {
        // trim strips leading and trailing blanks, so "   " fails while " a " passes.
        if (text == null || text.trim().isEmpty()) {
            return context.getString(R.string.validator_name_is_empty);
        }
        return null;
    }
}
