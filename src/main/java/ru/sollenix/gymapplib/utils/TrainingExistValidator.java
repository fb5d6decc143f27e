package ru.sollenix.gymapplib.utils;

import android.content.Context;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;

/**
 * Rejects a name that one of the stored programs already has (blanks around it and letter case
 * are ignored).
 */
public class TrainingExistValidator extends StringValidator {

    public TrainingExistValidator() {
        super();
    }

    public TrainingExistValidator(StringValidator next) {
        super(next);
    }

    @Override
    protected String check(Context context, String text) {
        if (text == null) {
            return null;
        }
        String name = text.trim();
        for (Program program : DBHelper.getInstance(context).READ.getProgramList()) {
            String stored = program.getLocalisedName();
            if (stored != null && stored.trim().equalsIgnoreCase(name)) {
                return context.getString(R.string.validator_name_already_exists);
            }
        }
        return null;
    }
}
