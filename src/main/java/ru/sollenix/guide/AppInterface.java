package ru.sollenix.guide;

import android.view.View;

/**
 * What a hub activity offers its tab fragments: the toolbar search view they filter with.
 */
public interface AppInterface {

    View getMySearchView();
}
