/*
 * Lets the user pick or receive a screenshot, draw red freehand marks on it, each labelled with a
 * number, and pass the marked image on to LangErrorSendActivity. The picture is scaled into a
 * bitmap the size of the image view, which is only known after the first layout pass, so loading
 * waits for the pre-draw callback or a gallery pick. Every stroke works on a new copy pushed onto
 * history, so undo just drops the newest bitmap and shows the previous one. The finished image
 * reaches the send screen through a static field as a base64 string, and the mark count through an
 * intent extra.
 */
package ru.sollenix.gymapplib.report;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.utils.CommonUtils;
import ru.sollenix.gymapplib.utils.Log;

public class LangErrorActivity extends AbstractAnimateTransitionActivity {
  /**
   * Request codes for the gallery picker and the send screen; a RESULT_OK from the send screen
   * closes this activity too.
   */
  private static final int SELECT_PICTURE = 1;
  private static final int SEND_IMAGE = 2;

  private ImageView iv;
  private TextView tvPushTo;

  private Paint paintLine; //Paint objects
  private Paint paintText;

  private Path freePath;  //Path objects
  /**
   * Index 0 is the scaled base picture and each later entry holds one more mark, so size minus one
   * is the mark count.
   */
  private ArrayList<Bitmap> history = new ArrayList<Bitmap>(); //List for bitmap history
  /**
   * Rebound whenever the newest entry changes, since strokes must land in that exact bitmap.
   */
  private Canvas canvas; //Canvas drawing onto the latest history bitmap

  private static final int colorLine = Color.RED; // Color of lines
  private static final int colorText = Color.BLACK;
  private static final int widthLine = 10; // Line width
  private static final int sizeText = 50; //  text size
  /**
   * Both stay 0 until the pre-draw callback runs, and openAndScaleBitmap sizes its bitmap from
   * them.
   */
  private int finalWidth, finalHeight; // measured size of the image view


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_langerror);
    iv = (ImageView) findViewById(R.id.ivScreenShot);
    tvPushTo = (TextView) findViewById(R.id.tvPushToAddScreenshot);
    TextView tvHint = (TextView) findViewById(R.id.tvErrorHint);
    Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    iv.setVisibility(View.INVISIBLE);
    tvPushTo.setVisibility(View.VISIBLE);

    // Opened from settings: a different title and hint, and the flag is forwarded to the send
    // screen.
    if (getIntent().hasExtra("from_settings"))
    {
       setTitle(getResources().getString(R.string.report_an_error));
       tvHint.setText(getString(R.string.pick_screenshot_or_press_next_button));
    }

    //paint for drawing lines
    paintLine = new Paint();
    paintLine.setStyle(Paint.Style.STROKE);
    paintLine.setColor(colorLine);
    paintLine.setStrokeWidth(widthLine);

    //paint for text
    paintText = new Paint();
    paintText.setColor(colorText);
    paintText.setTextSize(sizeText);

    ViewTreeObserver vto = iv.getViewTreeObserver();
    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override
      public boolean onPreDraw() {

        // Removed at once so the size is read and the screenshot loaded only on the first draw.
        iv.getViewTreeObserver().removeOnPreDrawListener(this);
        finalHeight = iv.getMeasuredHeight();
        finalWidth = iv.getMeasuredWidth();

          if (getIntent().hasExtra("screenshot")) {
              BitmapFactory.Options opt = new BitmapFactory.Options();
              opt.inMutable = true;
              // The screenshot extra holds encoded image bytes, decoded here into a mutable
              // bitmap.
              Bitmap b=BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("screenshot"),
                      0,getIntent().getByteArrayExtra("screenshot").length,opt);
              openAndScaleBitmap(b);

          }


        // Returning true lets this first frame draw.
        return true;
      }
    });

    iv.setOnTouchListener(onTouchListener);

    Button btnCancel = (Button) findViewById(R.id.btn_cancel_screenshot);
    btnCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    Button btnNext = (Button) findViewById(R.id.btn_to_send);
    btnNext.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent myIntent = new Intent(LangErrorActivity.this, LangErrorSendActivity.class);
        // Marks drawn, excluding the base picture; with nothing loaded history is empty and -1 is
        // sent.
        myIntent.putExtra("count", history.size() - 1);

        // The newest history bitmap holds every mark so far.
        if (getLastFromHistory() != null) {
          String s = CommonUtils.encodeTobase64(getLastFromHistory());// Encoding Bitmap to String
          Log.d("LOG_TAG", "bitMapBase64.length: " + s.length());
          LangErrorSendActivity.image = s;
        } else {
          LangErrorSendActivity.image = null;// if history is empty - set null to string.
        }
        if (getIntent().hasExtra("from_settings"))
           myIntent.putExtra("from_settings", true);
        startActivityForResult(myIntent, SEND_IMAGE);
      }
    });

    tvPushTo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        pickImage();
      }
    });
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.langerror_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle item selection
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (id == R.id.action_del_mark) {
      // Undo stops at one entry so the base picture stays; the canvas is rebound so later strokes
      // go into the bitmap now shown.
      if (history.size() > 1) {
        history.remove(history.size() - 1);
        iv.setImageBitmap(getLastFromHistory());
        canvas = new Canvas(getLastFromHistory());
      }
      return true;
    } else if (id == R.id.action_load_local) {
      pickImage();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Cancelled results are ignored for both request codes.
    if (resultCode == RESULT_OK) {
      if (requestCode == SELECT_PICTURE) {
        Uri selectedImageUri = data.getData();

        String selectedImagePath;

        selectedImagePath = getPath(selectedImageUri);
        if (selectedImagePath != null) {
          Bitmap b = BitmapFactory.decodeFile(selectedImagePath);
          // A file that cannot be read or decoded gives no bitmap and is not shown.
          if (b != null) {
            openAndScaleBitmap(b);
          }
        }

      }
      if (requestCode == SEND_IMAGE) {
        // Sending finished, so the report flow ends here as well.
        finish();
      }
    }
  }

  /**
   * Resolves a content URI to a file path through the MediaStore DATA column; without a cursor the
   * URI path itself is used, and a null URI gives null.
   */
  public String getPath(Uri uri) {
    String s = null;
    if (uri != null) {
      String[] projection = {MediaStore.Images.Media.DATA};
      Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
      if (cursor != null) {
        try {
          // Only the first row is read.
          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          cursor.moveToFirst();
          s = cursor.getString(column_index);
        } finally {
          cursor.close();
        }
      } else {
        s = uri.getPath();
      }
    }
    return s;
  }

  /**
   * Touch down starts a stroke on a new copy of the current image, move extends the path on that
   * copy, and lifting the finger writes the mark number at the lift point.
   */
  private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent e) {
      int actionCode = e.getAction();

      switch (actionCode) {
        case MotionEvent.ACTION_DOWN:
          freePath = new Path();
          freePath.moveTo(e.getX(), e.getY());
          // With no picture loaded there is nothing to draw on, so each branch skips drawing but
          // the event is still consumed.
          if (history.size() > 0) {
            addToHistory(getLastFromHistory());
            iv.setImageBitmap(getLastFromHistory());
            // Strokes go into the fresh copy, leaving the previous entry untouched as the undo
            // state.
            canvas = new Canvas(getLastFromHistory());
         /*сохраняем копию в историю*/
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if (history.size() > 0) {
            freePath.lineTo(e.getX(), e.getY());
            // The whole path so far is drawn again on each move.
            canvas.drawPath(freePath, paintLine);
            iv.invalidate();
          }
          break;
        case MotionEvent.ACTION_UP:
          if (history.size() > 0) {
            // The label is the new entry's index, e.g. the first stroke after loading makes
            // history size 2 and writes 1.
            canvas.drawText(Integer.toString(history.size() - 1), e.getX(), e.getY(), paintText);
            iv.invalidate();
          }
          break;
        default:
          break;
      }
      // Always true so the view keeps receiving move and up events for the gesture.
      return true;
    }
  };

  /**
   * Fits the picture to the view height keeping its aspect ratio, centres it horizontally on a
   * view-sized ARGB bitmap, then restarts history with that bitmap as the only entry.
   */
  private void openAndScaleBitmap(Bitmap b) {
    iv.setVisibility(View.VISIBLE);
    tvPushTo.setVisibility(View.GONE);
    Bitmap bitMapFirst = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitMapFirst);
    // Example: a 1080x1920 picture in a 720x1000 view is scaled to 562x1000, the width cut down by
    // integer division.
    Bitmap resource = Bitmap.createScaledBitmap(b, b.getWidth() * finalHeight / b.getHeight(),
            finalHeight, false);
    // The scaled height equals finalHeight, so the expression reduces to the scaled width: (720 -
    // 562) / 2 = 79 pixels from the left; a picture wider than the view gets a negative offset and
    // is cut on both sides.
    canvas.drawBitmap(resource, (finalWidth - resource.getWidth() * finalHeight / resource.getHeight()) / 2, 0, null);
    iv.setImageBitmap(bitMapFirst);
    // A new list drops all marks of the previous picture.
    history = new ArrayList<>();
    addToHistory(bitMapFirst);
  }

  private Bitmap getLastFromHistory() {
    return (history.size() > 0) ? history.get(history.size() - 1) : null;
  }

  /*функция для передачи картинки в массив по значению*/
  private void addToHistory(Bitmap b) {
    // Stores a mutable copy so drawing into the newest entry leaves earlier entries unchanged.
    history.add(b.copy(Bitmap.Config.ARGB_8888, true));
  }

  private void pickImage() {
    // Asks for any image from external media storage; the pick comes back in onActivityResult
    // under SELECT_PICTURE.
    Intent intent = new Intent(Intent.ACTION_PICK,
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.setType("image/*");
    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
            SELECT_PICTURE);

  }
}
