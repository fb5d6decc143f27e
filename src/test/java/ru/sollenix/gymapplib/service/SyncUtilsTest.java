/*
 * Robolectric tests of SyncUtils against a portal that each test starts in @Before and stops in
 * @After. The portal's URL is stored in the default shared preferences under
 * SyncUtils.PORTAL_URL_KEY. SyncUtils answers through a MapPositiveClickListener with a map that
 * holds "result" and, on failure, "exception". The await helper turns that callback into a return
 * value by polling. The tests check auth and sync results, the DEVICE_ID and USER_TOKEN settings,
 * and that delayedSync fills the device id of a training written after auth.
 */
package ru.sollenix.gymapplib.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.portal.SyncPortalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SyncPortalStandIn portal;

    @Before
    public void startPortal() throws Exception {
        portal = SyncPortalStandIn.start(0);
        // commit writes synchronously, so the URL is in place before any test code runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SyncUtils.PORTAL_URL_KEY, portal.getUrl()).commit();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    private interface Exchange {
        void run(MapPositiveClickListener listener);
    }

    /**
     * Runs the exchange with a listener that stores the answer map. It then polls up to 200 times
     * at 25 ms each, about 5 seconds, idling the main looper each round so a callback posted there
     * can run. If no answer arrives, it fails with a message.
     */
    private Map<String, Object> await(Exchange exchange) throws InterruptedException {
        // The AtomicReference lets the polling loop read a map that the callback may set from
        // another thread.
        final AtomicReference<Map<String, Object>> answer = new AtomicReference<>();
        exchange.run(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                answer.set(map);
            }
        });
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from the portal", answer.get());
        return answer.get();
    }

    @Test
    public void knownUserSyncsAndUnknownUserIsNotFound() throws Exception {
        DBHelper db = DBHelper.getInstance(context);
        // A training exists before auth, so the later sync has data to send.
        db.WRITE.insertTraining(0L, 0L, 1000L, "day", 1L);

        Map<String, Object> auth = await(listener -> SyncUtils.auth(context, listener));
        assertEquals(SyncUtils.Result.AUTH_SUCCESS, auth.get("result"));
        // A successful auth stores the device id and the user token in the CFG settings.
        String deviceId = db.CFG.get(SettingName.DEVICE_ID);
        assertNotNull(db.CFG.get(SettingName.USER_TOKEN));

        Map<String, Object> sync = await(listener -> SyncUtils.sync(context, listener));
        assertEquals(SyncUtils.Result.DEVICEID_SUCCESS, sync.get("result"));
        // Syncing keeps the device id that auth stored.
        assertEquals(deviceId, db.CFG.get(SettingName.DEVICE_ID));

        // Replacing the token with one the portal does not know makes the next sync fail with a
        // PortalExchangeException whose code is USER_NOT_FOUND.
        db.CFG.put(SettingName.USER_TOKEN, "unknown-user");
        Map<String, Object> failed = await(listener -> SyncUtils.sync(context, listener));
        assertEquals(SyncUtils.Result.SYNC_FAIL, failed.get("result"));
        assertTrue(failed.get("exception") instanceof PortalExchangeException);
        assertEquals(PortalExchangeException.Code.USER_NOT_FOUND,
                ((PortalExchangeException) failed.get("exception")).getCode());
    }

    @Test
    public void delayedSyncAfterAWriteFillsTheMissingDeviceIds() throws Exception {
        DBHelper db = DBHelper.getInstance(context);
        await(listener -> SyncUtils.auth(context, listener));
        // This training is written after auth, so it has no device id yet.
        db.WRITE.insertTraining(0L, 0L, 2000L, "day", 1L);

        AndroidApplication.getInstance().delayedSync();
        // Advancing the main looper's clock by 5 seconds runs any task that delayedSync posted
        // within that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String deviceId = null;
        // Reads the first row of the raw trainings table until its DEVICE_ID is not null, for up
        // to 200 rounds of 25 ms. When the table has no rows, moveToFirst is false and the value
        // stays null. The cursor is closed on every round.
        for (int i = 0; i < 200 && deviceId == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Cursor c = db.getReadableDatabase().rawQuery("SELECT DEVICE_ID FROM trainings", null);
            deviceId = c.moveToFirst() ? c.getString(0) : null;
            c.close();
        }
        assertEquals(db.CFG.get(SettingName.DEVICE_ID), deviceId);
    }
}
