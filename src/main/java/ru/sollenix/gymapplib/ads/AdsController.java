package ru.sollenix.gymapplib.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The ad banner of a screen, placed in its ads strip. The ad network here is a stand-in that never
 * fills a request: no ad view is ever made, no ad shows, and the strip stays collapsed so the rest
 * of the layout keeps the screen.
 */
public class AdsController {

    private final LinearLayout adsLayout;

    public AdsController(Context context, LinearLayout adsLayout) {
        this.adsLayout = adsLayout;
    }

    /**
     * A banner request: the strip would open on a loaded ad; with no fill it stays collapsed.
     */
    public void show(boolean visible) {
        adsLayout.setVisibility(View.GONE);
    }

    /** Pausing would pause the ad view; there is none. */
    public void onPause() {
    }

    /** Resuming would resume the ad view; there is none. */
    public void onResume() {
    }
}
