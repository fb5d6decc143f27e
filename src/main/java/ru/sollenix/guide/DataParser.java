package ru.sollenix.guide;

import android.content.Context;

import ru.sollenix.gymapplib.AndroidApplication;

/**
 * App-wide holder of the context the screens hand in; answers whether the running edition is pro.
 */
public class DataParser {

    private static final DataParser INSTANCE = new DataParser();

    private Context context;

    public static DataParser getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context of the given one, so an activity passed here is not held.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasContext() {
        return context != null;
    }

    /**
     * The edition check of the application the context belongs to.
     */
    public boolean isPro() {
        return ((AndroidApplication) context).isProVersion();
    }
}
