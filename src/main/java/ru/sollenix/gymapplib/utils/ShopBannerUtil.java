package ru.sollenix.gymapplib.utils;

import android.app.Activity;
import android.widget.LinearLayout;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.ads.AdsController;

/**
 * Fills a screen's banner strip.
 */
public class ShopBannerUtil {

    /**
     * Starts the ad banner in adsLayout and returns its controller; the paid edition has no ads
     * and gets null.
     */
    public static AdsController initShopBanner(Activity activity, LinearLayout adsLayout) {
        if (AndroidApplication.getInstance().isProVersion()) {
            return null;
        }
        AdsController controller = new AdsController(activity, adsLayout);
        controller.show(true);
        return controller;
    }
}
