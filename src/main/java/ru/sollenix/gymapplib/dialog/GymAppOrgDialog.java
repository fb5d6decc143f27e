package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

import ru.sollenix.gymapplib.R;

/**
 * Tells about the gym app site (shown from the info banner). "Open" opens the site in the browser
 * and then calls the listener with an empty map; "Cancel" only closes the dialog.
 */
public class GymAppOrgDialog extends DialogFragment {

    private MapPositiveClickListener clickListener;

    public static GymAppOrgDialog newInstance(MapPositiveClickListener listener) {
        GymAppOrgDialog f = new GymAppOrgDialog();
        f.clickListener = listener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity()).title(R.string.gym_app_org_title)
                .content(R.string.gym_app_org_text)
                .positiveText(R.string.gym_app_org_open).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.gym_app_org_url)));
                        startActivity(intent);
                        clickListener.positiveClick(new HashMap<String, Object>());
                    }
                }).negativeText(R.string.cancel_1).build();
    }
}
