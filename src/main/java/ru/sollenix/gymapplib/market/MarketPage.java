package ru.sollenix.gymapplib.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The store page of one app, opened with an ACTION_VIEW intent: the store app's link, or the
 * store's web page when no store app is installed. Nothing is bought here.
 */
abstract class MarketPage {

    private final String packageName;

    MarketPage(String packageName) {
        this.packageName = packageName;
    }

    public void open(Context context) {
        try {
            context.startActivity(intent(context, "market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(intent(context, "https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    private static Intent intent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A context that is not an activity can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
