/*
 * Shows the pro-version pitch as an alert dialog: a promo image loaded through the shared
 * ImageLoader, an HTML description in a WebView, and Go and Cancel buttons. The listener given to
 * newInstance is stored on the fragment and called with an empty map when Go is pressed; Cancel
 * only closes the dialog. The instance is retained across configuration changes, and a flag
 * written in onSaveInstanceState and read back in onCreateDialog makes onDestroy show a fresh copy
 * with the same listener.
 */
package ru.sollenix.gymapplib.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.FullScreenDisplayImageOptions;

public class AboutProDialog extends DialogFragment {
    /**
     * Read from the saved state in onCreateDialog; when true, onDestroy shows a new copy of the
     * dialog.
     */
    private boolean isRotated = false;
    private MapPositiveClickListener clickListener;

    /**
     * Sets the Go listener directly on the instance; it is not put into arguments or saved state,
     * so it lives only as long as this object.
     */
    public static AboutProDialog newInstance(MapPositiveClickListener listener) {
        AboutProDialog f = new AboutProDialog();
        f.setClickListener(listener);
        return f;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, and with it the listener field, across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_about_pro, null);

        ImageView icon_title = (ImageView) view.findViewById(R.id.icon_title);

        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.pro_presentation,
                icon_title,
                new FullScreenDisplayImageOptions(R.drawable.icon_pro).options());

        final WebView description = (WebView) view.findViewById(R.id.description);

        String mime = "text/html";
        String encoding = "utf-8";
        WebSettings settings = description.getSettings();
        settings.setJavaScriptEnabled(true);
        // The benefits string is rendered as HTML with no base URL.
        description.loadDataWithBaseURL(null, getResources().getString(R.string.pro_version_benefits), mime, encoding, null);

        Dialog dialog = builder.setTitle(R.string.pro_version).setView(view)
                .setPositiveButton(R.string.go,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // The listener always gets an empty map; this dialog passes no
                                // values.
                                Map<String, Object> map = new HashMap<>();
                                clickListener.positiveClick(map);
                            }
                        })
                .setNegativeButton(R.string.cancel_1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                            }
                        }).create();
        // onSaveInstanceState always writes true, so the flag is true whenever saved state exists.
        if (savedInstanceState != null)
            isRotated = savedInstanceState.getBoolean("isRotated", false);
        return dialog;

    }
    public void setClickListener(MapPositiveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveClickListener getClickListener() {
        return clickListener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After recreation, unless the fragment was detached, a new dialog carrying the same
        // listener is shown under the tag newDialog.
        if (!isDetached() && isRotated) {
            AboutProDialog newDialog = newInstance(clickListener);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null)
                newDialog.show(fm, "newDialog");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so any save marks the next creation as a rotation.
        outState.putBoolean("isRotated", true);
    }

}
