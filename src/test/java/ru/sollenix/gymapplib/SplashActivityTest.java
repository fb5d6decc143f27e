/*
 * Drives SplashActivity under Robolectric and checks where it leads next. A shared helper starts
 * the activity and polls for the activity it launches. One test expects the program list. The
 * other points sync at a portal from SyncPortalStandIn and seeds eight closed trainings, then
 * waits until the splash has obtained a user token and filled DEVICE_ID on every training.
 */
package ru.sollenix.gymapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.portal.SyncPortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Each of up to 500 rounds idles the main looper and then sleeps 20 ms, so work posted from
     * background threads has about ten seconds to start an activity. It returns null if nothing
     * started in that time.
     */
    private static Intent start() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void diaryStartOpensTheProgramList() throws Exception {
        Intent next = start();
        assertNotNull(next);
        assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startWithEightClosedTrainingsSignsInAndFillsTheirDeviceIds() throws Exception {
        SyncPortalStandIn portal = SyncPortalStandIn.start(0);
        try {
            // The sync URL goes into default shared preferences under "sync_portal_url" before the
            // splash starts, so the splash sees it.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("sync_portal_url", portal.getUrl()).commit();
            DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
            // Eight trainings stamped 1000 to 1007 ms, each left with a null DEVICE_ID.
            for (int i = 0; i < 8; i++) {
                db.WRITE.insertTraining(0L, 0L, 1000L + i, "day", 1L);
            }
            assertNotNull(start());
            // Up to 200 rounds of a 25 ms sleep plus a looper idle, ending early once no row in
            // trainings has a null DEVICE_ID.
            for (int i = 0; i < 200 && DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "trainings", "DEVICE_ID IS NULL") > 0; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(db.CFG.get(SettingName.USER_TOKEN));
            assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "trainings", "DEVICE_ID IS NULL"));
        } finally {
            portal.stop();
        }
    }
}
