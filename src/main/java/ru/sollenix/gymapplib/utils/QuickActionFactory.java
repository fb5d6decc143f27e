package ru.sollenix.gymapplib.utils;

import android.content.Context;

import net.londatiga.android.QuickAction;

/**
 * Makes the popup menus of list rows; every call gives a new, empty popup.
 */
public class QuickActionFactory {

    public static QuickAction getInstance(Context context) {
        return new QuickAction(context);
    }
}
