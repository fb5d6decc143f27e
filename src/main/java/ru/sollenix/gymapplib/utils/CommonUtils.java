package ru.sollenix.gymapplib.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.programcatalog.MockProgram;

/**
 * Small helpers shared by the screens.
 */
public class CommonUtils {

    /**
     * Id of a catalog program (MockProgram) or of a user's program (Program).
     */
    public static long getProgId(Object program) {
        if (program instanceof MockProgram) {
            return ((MockProgram) program).getId();
        }
        return ((Program) program).getId();
    }

    /**
     * The image as PNG in Base64 text.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }
}
