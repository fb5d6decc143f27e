/*
 * Checks both orders in which EmptyStringValidator and TrainingExistValidator can be chained: each
 * rejects a blank name and a name a program already uses, and accepts a free one.
 */
package ru.sollenix.gymapplib.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emptyAndTakenNamesAreRejectedInChainOrder() {
        // Push day must exist for the taken-name cases.
        DBHelper.getInstance(context).WRITE.createProgram("Push day");
        String empty = context.getString(R.string.validator_name_is_empty);
        String taken = context.getString(R.string.validator_name_already_exists);

        StringValidator create = new EmptyStringValidator(new TrainingExistValidator());
        assertEquals(empty, create.validate(context, "  "));
        // Spaces around the name and its case are ignored when it is compared with existing names.
        assertEquals(taken, create.validate(context, " push DAY "));
        assertNull(create.validate(context, "Pull day"));

        StringValidator rename = new TrainingExistValidator(new EmptyStringValidator());
        // An empty name matches no program, so in this order the empty check still reports it.
        assertEquals(empty, rename.validate(context, ""));
        assertEquals(taken, rename.validate(context, "Push day"));
        assertNull(rename.validate(context, "Legs"));
    }
}
