package ru.sollenix.gymapplib.report;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.sollenix.gymapplib.BuildConfig;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.utils.Log;

/**
 * Second step of an error report: the user writes the text, and the report goes on with the
 * marked screenshot through an ACTION_SEND chooser. When the chooser returns, RESULT_OK tells
 * LangErrorActivity to close as well.
 */
public class LangErrorSendActivity extends AbstractAnimateTransitionActivity {

    private static final int SEND_REPORT = 1;
    static final String REPORT_FILE_NAME = "report.png";

    /**
     * Base64 PNG of the marked screenshot, or null when there is none; set by LangErrorActivity
     * before it starts this screen.
     */
    static String image;

    private EditText reportText;
    private boolean fromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_error_send);
        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromSettings = getIntent().getBooleanExtra("from_settings", false);
        setTitle(fromSettings ? R.string.report_an_error : R.string.translation_error);

        // count is the number of marks drawn on the screenshot (-1 without a screenshot).
        int count = getIntent().getIntExtra("count", -1);
        reportText = (EditText) findViewById(R.id.report_text);
        if (count > 0) {
            reportText.setHint(getResources().getQuantityString(R.plurals.describe_each_mark, count, count));
        }

        ImageView preview = (ImageView) findViewById(R.id.report_image);
        if (image != null) {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            preview.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            preview.setVisibility(View.GONE);
        }

        Button send = (Button) findViewById(R.id.btn_send_report);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    private void sendReport() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, getString(fromSettings ? R.string.report_an_error : R.string.translation_error)
                + ": " + getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        send.putExtra(Intent.EXTRA_TEXT, reportText.getText().toString());
        Uri imageUri = image == null ? null : saveImage();
        if (imageUri != null) {
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, imageUri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        startActivityForResult(Intent.createChooser(send, getString(R.string.send_report)), SEND_REPORT);
    }

    /**
     * Writes the screenshot to the cache and returns its content URI for the receiving app, or null
     * when it cannot be written (the report then goes without it).
     */
    private Uri saveImage() {
        File dir = new File(getCacheDir(), "reports");
        File file = new File(dir, REPORT_FILE_NAME);
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(Base64.decode(image, Base64.DEFAULT));
            } finally {
                out.close();
            }
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            Log.e("LOG_TAG", "report image", e);
            return null;
        }
    }

    /**
     * The chooser does not tell whether the report was sent, so coming back from it counts as
     * handed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEND_REPORT) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
