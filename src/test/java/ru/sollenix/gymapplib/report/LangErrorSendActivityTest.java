/*
 * One end-to-end Robolectric test of the language-error report flow. LangErrorActivity picks a
 * screenshot, lets the user mark it by touch, and hands a mark count to LangErrorSendActivity.
 * LangErrorSendActivity then shares the typed text and the picture through a chooser. The picked
 * files are a real PNG and a text file, both created in a TemporaryFolder. Pick results are fed
 * back by hand through ShadowActivity.receiveResult with the intent the screen started, so every
 * result must follow the click that started that pick.
 */
package ru.sollenix.gymapplib.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app: decoding a picked file reads its descriptor
public class LangErrorSendActivityTest {

    /**
     * The rule gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends down, move and up events at (x, x), all with the same timestamp, so each call is one
     * complete touch gesture.
     */
    private static void mark(View view, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, x, 0));
        }
    }

    @Test
    public void pickedScreenshotIsMarkedAndSentWithTheText() throws Exception {
        File picture = folder.newFile("screen.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 40 by 80 ARGB bitmap compressed to PNG at quality 100, so the picked file decodes as a
        // real image.
        Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent start = new Intent(AndroidApplication.getAppContext(), LangErrorActivity.class).putExtra("from_settings", true);
        // visible() attaches the window, so the screenshot view can receive the touch events
        // dispatched below.
        LangErrorActivity marks = Robolectric.buildActivity(LangErrorActivity.class, start).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity markShadow = shadowOf(marks);
        // a picked file that is no picture is not shown; the screen still asks for one
        marks.findViewById(R.id.tvPushToAddScreenshot).performClick();
        // The result answers the intent the screen itself started for result.
        markShadow.receiveResult(markShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(folder.newFile("notes.txt"))));
        // The text file is rejected, so the add-screenshot prompt stays visible.
        assertEquals(View.VISIBLE, marks.findViewById(R.id.tvPushToAddScreenshot).getVisibility());

        marks.findViewById(R.id.tvPushToAddScreenshot).performClick();
        ShadowActivity.IntentForResult pick = markShadow.getNextStartedActivityForResult();
        markShadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        View screenshot = marks.findViewById(R.id.ivScreenShot);
        assertEquals(View.VISIBLE, screenshot.getVisibility());

        // Two marks followed by the delete-mark menu item leave one mark. The send button then
        // passes that 1 on in the "count" extra, where -1 would mean the extra is absent.
        mark(screenshot, 10);
        mark(screenshot, 20);
        markShadow.clickMenuItem(R.id.action_del_mark);
        marks.findViewById(R.id.btn_to_send).performClick();
        Intent next = markShadow.getNextStartedActivityForResult().intent;
        assertEquals(1, next.getIntExtra("count", -1));

        // The send screen is built from the exact intent the mark screen started.
        LangErrorSendActivity activity = Robolectric.buildActivity(LangErrorSendActivity.class, next).setup().get();
        ((EditText) activity.findViewById(R.id.report_text)).setText("Wrong word at 1");
        activity.findViewById(R.id.btn_send_report).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The share intent is wrapped in a chooser, and the inner ACTION_SEND intent is read from
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Wrong word at 1", send.getStringExtra(Intent.EXTRA_TEXT));
        // The picture travels as a Uri in EXTRA_STREAM.
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Even a cancelled chooser finishes the screen with RESULT_OK.
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
