package ru.sollenix.gymapplib.dialog;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.utils.StringValidator;

/**
 * Builds (without showing) the app's common dialogs: text input, confirmation and about.
 */
public final class DialogProvider {

    private DialogProvider() {
    }

    public interface InputTextDialogClickListener {

        /**
         * The entered text, called only when it passed the dialog's validator.
         */
        void onPositiveClick(String text);

        void onNegativeClick();
    }

    public interface SimpleDialogClickListener {

        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * A one-line text input. OK runs the validator on the text: a failing check shows its message
     * on the field and keeps the dialog open; text that passes goes to listener.onPositiveClick.
     * The dialog stays open after either button; the listener closes it with EditDialog.cancel().
     */
    public static EditDialog createInputTextDialog(final Context context, String title, String positiveText,
                                                   String negativeText, final StringValidator validator,
                                                   final InputTextDialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(context).title(title)
                .input(null, null, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String text = input.toString();
                        String error = validator.validate(context, text);
                        if (error != null) {
                            dialog.getInputEditText().setError(error);
                        } else {
                            listener.onPositiveClick(text);
                        }
                    }
                })
                .positiveText(positiveText).negativeText(negativeText)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onNegativeClick();
                    }
                }).autoDismiss(false).build();
        return new EditDialog(dialog);
    }

    /**
     * A confirmation with two buttons; either button closes it after calling the listener. content
     * may be null and set later with setContent.
     */
    public static MaterialDialog createSimpleDialog(Context context, String title, String content, String positiveText,
                                                    String negativeText, final SimpleDialogClickListener listener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(title);
        if (content != null) {
            builder.content(content);
        }
        return builder.positiveText(positiveText).negativeText(negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onPositiveClick();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onNegativeClick();
                    }
                }).build();
    }

    /**
     * About the app: its name and, when version is not null, its version.
     */
    public static MaterialDialog createAboutDialog(Activity activity, String version) {
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String content = version == null ? appName : activity.getString(R.string.about_app_version, appName, version);
        return new MaterialDialog.Builder(activity).title(R.string.about_app).content(content)
                .positiveText(R.string.ok).build();
    }
}
