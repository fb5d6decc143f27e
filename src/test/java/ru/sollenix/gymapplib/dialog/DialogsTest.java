/*
 * Shows two dialogs on a plain AppCompatActivity and drives them through the MaterialDialog action
 * buttons. The name dialog must keep itself open with an error for blank text and for a name that
 * matches an existing program apart from case and surrounding spaces. It must pass a new name to
 * onPositiveClick. The set editor, opened on a stored set, must hand nothing back while a field is
 * empty; a complete edit is handed back, written by the listener and read back.
 */
package ru.sollenix.gymapplib.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private AppCompatActivity activity;
    private DBHelper db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        db = DBHelper.getInstance(AndroidApplication.getAppContext());
    }

    @Test
    public void inputDialogRefusesEmptyAndExistingNames() {
        // Existing program "Push", which the later " push " must collide with.
        db.WRITE.createProgram("Push");
        final List<String> accepted = new ArrayList<>();
        EditDialog dialog = DialogProvider.createInputTextDialog(activity, "New", "Create", "Cancel",
                new EmptyStringValidator(new TrainingExistValidator()), new DialogProvider.InputTextDialogClickListener() {
                    @Override
                    public void onPositiveClick(String text) {
                        accepted.add(text);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
        // Two spaces as the starting text count as empty, so the first click shows
        // validator_name_is_empty.
        dialog.show("  ", (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
        shown.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.validator_name_is_empty), shown.getInputEditText().getError().toString());

        shown.getInputEditText().setText(" push ");
        shown.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(shown.getInputEditText().getError());
        assertTrue(accepted.isEmpty());
        // After a rejected name the dialog stays open and the listener has not been called.
        assertTrue(shown.isShowing());

        shown.getInputEditText().setText("Legs");
        shown.getActionButton(DialogAction.POSITIVE).performClick();
        // Only "Legs" was accepted, and only once.
        assertEquals("[Legs]", accepted.toString());
    }

    @Test
    public void editedSetIsHandedBackAndReadBack() {
        // A training, one exercise link and one 60 by 10 set for the editor to open.
        Long trId = db.WRITE.insertTraining(0L, 0L, 1000L, "day", 1L);
        TrainingToExercise tte = new TrainingToExercise(null, 1L, trId, 0, false, null, null);
        db.WRITE.insertTrainingToExercise(tte);
        Long setId = db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), 2000L, 60.0, 10.0));

        final Map<String, Object> result = new HashMap<>();
        EditTrainingSetFragmentDialog.newInstance(new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                result.putAll(map);
                // The listener writes the set itself; the dialog only hands it back under
                // "trainingSet".
                db.WRITE.updateTrainingExSet((TrainingExSet) map.get("trainingSet"));
            }

            @Override
            public void negativeClick() {
            }
        }).showEditTrSet(activity.getSupportFragmentManager(), activity, db.READ.getTrainingExSetById(setId));
        // Runs the fragment transaction now so the dialog exists before getLatestDialog is called.
        activity.getSupportFragmentManager().executePendingTransactions();

        MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText value1 = (EditText) shown.getCustomView().findViewById(R.id.value1);
        EditText value2 = (EditText) shown.getCustomView().findViewById(R.id.value2);
        assertEquals("60", value1.getText().toString());
        // A comma decimal, later stored as 62.5.
        value1.setText("62,5");
        value2.setText("");
        shown.getActionButton(DialogAction.POSITIVE).performClick();
        // With value2 empty the positive click hands nothing back.
        assertTrue(result.isEmpty());

        value2.setText("8");
        shown.getActionButton(DialogAction.POSITIVE).performClick();
        // The complete edit comes back with type EDIT, and the stored row now holds 62.5 and 8.
        assertEquals(EditDialogType.EDIT, result.get("type"));
        TrainingExSet stored = db.READ.getTrainingExSetById(setId);
        assertEquals(62.5, stored.getValue1(), 0.001);
        assertEquals(8.0, stored.getValue2(), 0.001);
    }
}
