/*
 * Builds, without showing it, the content view for the unlock-program prompt: a title image chosen
 * from the given program object and an HTML list of pro benefits in a WebView. The program arrives
 * as Object and is tested for two types: a MockProgram photo name maps to a bundled drawable, a
 * Program with stored photo bytes is decoded directly, and anything else, null included, gets the
 * default training icon.
 */
package ru.sollenix.gymapplib.pro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.programcatalog.MockProgram;

public class UnlockProgramView {

    /**
     * Static method sharing the class name; it returns the inflated root view.
     */
    public static View UnlockProgramView(Activity context, Object childProgram) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_unlock_program, null);

        LinearLayout rootLayout = (LinearLayout) view
                .findViewById(R.id.root_layout);

        ImageView icon_title = (ImageView) rootLayout
                .findViewById(R.id.icon_title);

        // Only a MockProgram supplies a photo name; for every other type this stays null.
        String childImageUrl = null;
        if (childProgram instanceof MockProgram) {
            childImageUrl = ((MockProgram) childProgram).getPhoto();
        }

        if (childImageUrl != null) {
            // Takes the file name between the last slash and the last dot, e.g. programs/legs1.png
            // gives legs1, looked up as the drawable ilegs1.
            String fileNameWithoutExtn = childImageUrl.substring(
                    childImageUrl.lastIndexOf('/') + 1,
                    childImageUrl.lastIndexOf('.'));
            int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable",
                    context.getPackageName(), context);
            // If no drawable of that name exists, getIdentifier returns 0 and that id is passed on
            // as is.
            ImageLoader.getInstance().displayImage("drawable://" + String.valueOf(imageRes),
                    icon_title);
        } else if (childProgram instanceof Program
                && ((Program) childProgram).isPhotoBytesAvailable()) {
            // The stored bytes are decoded on the calling thread at full size.
            Bitmap bmp = BitmapFactory.decodeByteArray(
                    ((Program) childProgram).getPhotoBytes(), 0,
                    ((Program) childProgram).getPhotoBytes().length);
            icon_title.setImageBitmap(bmp);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + String.valueOf(R.drawable.ic_default_training),
                    icon_title);
        }


        WebView description = (WebView) rootLayout
                .findViewById(R.id.description);

        String mime = "text/html";
        String encoding = "utf-8";
        WebSettings settings = description.getSettings();
        settings.setJavaScriptEnabled(true);
        // Same HTML loading as in the pro dialog, but with the guide benefits text.
        description.loadDataWithBaseURL(null, context.getResources().getString(R.string.pro_version_guide_benefits),
                mime, encoding, null);


        return view;

    }

    /**
     * Looks up a resource id by name and type in the given package; returns -1 only if the lookup
     * throws.
     */
    private static int getResourceId(String pVariableName, String pResourcename,
                              String pPackageName, Context context) {
        int retVal = -1;
        try {
            retVal = context.getResources().getIdentifier(pVariableName,
                    pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }
}
