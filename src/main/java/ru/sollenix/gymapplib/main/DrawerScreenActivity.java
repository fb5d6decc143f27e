/*
 * Gives drawer screens a drawer toggle driven by the toolbar. Subclasses call setupDrawer after
 * setContentView in onCreate; the lifecycle and menu overrides then forward to the toggle that
 * NavigationDrawerActivityLogic exposes.
 */
package ru.sollenix.gymapplib.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import ru.sollenix.guide.main.NavigationDrawerActivityLogic;
import ru.sollenix.gymapplib.R;

/**
 * A diary screen opened from the drawer: its layout holds plain_toolbar, drawer_layout and the
 * drawer rows; setupDrawer wires them and highlights the screen's own row.
 */
public abstract class DrawerScreenActivity extends AbstractNavigableActivity {

    /**
     * Null until setupDrawer runs; the three overrides below dereference it, so each subclass must
     * call setupDrawer during onCreate.
     */
    private NavigationDrawerActivityLogic drawerLogic;

    protected void setupDrawer(int rowId) {
        // These views are found only once the subclass has set its content view.
        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        drawerLogic = new NavigationDrawerActivityLogic(this, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerLogic.setFocusable((LinearLayout) findViewById(rowId));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and any state restore, so the toggle icon matches whether the drawer
        // is open.
        drawerLogic.drawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerLogic.drawerToggle().onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap; other items fall through to the default
        // handling.
        return drawerLogic.drawerToggle().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
