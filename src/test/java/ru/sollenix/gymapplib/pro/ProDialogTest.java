/*
 * One Robolectric test of the hub screen's pro offer. The disable-ads menu item shows
 * AboutProDialog. Its positive button starts a view intent for the market page of the pro package,
 * and the app does not become pro. The test also requires every drawer row to have a click
 * listener and UnlockProgramView to inflate a view that contains a description.
 */
package ru.sollenix.gymapplib.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.SuperMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProDialogTest {

    @Test
    public void goProOpensTheMarketPageAndNothingBecomesPro() {
        SuperMainActivity activity = Robolectric.buildActivity(SuperMainActivity.class).setup().get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_disable_ads));
        // Pending transactions are run so the dialog fragment is attached before it is looked up
        // under the empty tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((AboutProDialog) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // getNextStartedActivity returns the intent started by the positive click.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains("ru.sollenix.gymguidepro"));
        assertFalse(AndroidApplication.getInstance().isProVersion());

        // Every row of the hub's drawer opens its screen (none is left without a click handler).
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.llTraining).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue(rows.getChildAt(i).hasOnClickListeners());
        }

        // The view is built with a null second argument and must still contain the description
        // view.
        View unlock = UnlockProgramView.UnlockProgramView(activity, null);
        assertNotNull(unlock.findViewById(R.id.description));
    }
}
