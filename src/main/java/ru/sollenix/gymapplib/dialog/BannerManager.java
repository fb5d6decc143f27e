package ru.sollenix.gymapplib.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import ru.sollenix.gymapplib.R;

/**
 * Chooses what the info banner promotes: the first action the user has not closed yet.
 */
public class BannerManager {

    public enum ActionTypeEnum {
        GYM_APP_ORG(R.string.banner_gym_app_org),
        RATE_THIS_APP(R.string.banner_rate_this_app);

        final int textResId;

        ActionTypeEnum(int textResId) {
            this.textResId = textResId;
        }
    }

    private static final String PREFS = "info_banner";

    /** The action to show, or null once every one was closed. */
    static ActionTypeEnum current(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (ActionTypeEnum action : ActionTypeEnum.values()) {
            if (!prefs.getBoolean(action.name(), false)) {
                return action;
            }
        }
        return null;
    }

    /** The user closed this banner: it is not shown again. */
    static void close(Context context, ActionTypeEnum action) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(action.name(), true).apply();
    }
}
