package ru.sollenix.gymapplib.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader options for an image shown at full size, with the given drawable while
 * it loads and when it cannot be loaded.
 */
public class FullScreenDisplayImageOptions {

    private final DisplayImageOptions options;

    public FullScreenDisplayImageOptions(int drawableResId) {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableResId)
                .showImageForEmptyUri(drawableResId)
                .showImageOnFail(drawableResId)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
    }

    public DisplayImageOptions options() {
        return options;
    }
}
