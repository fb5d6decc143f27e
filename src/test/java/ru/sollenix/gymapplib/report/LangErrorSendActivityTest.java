package ru.sollenix.gymapplib.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.utils.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LangErrorSendActivityTest {

    @Test
    public void reportIsHandedOnWithTextAndImage() {
        LangErrorSendActivity.image = CommonUtils.encodeTobase64(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent start = new Intent(AndroidApplication.getAppContext(), LangErrorSendActivity.class).putExtra("count", 2);
        LangErrorSendActivity activity = Robolectric.buildActivity(LangErrorSendActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.report_text)).setText("Wrong word at 1");
        activity.findViewById(R.id.btn_send_report).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Wrong word at 1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));

        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
