package ru.sollenix.gymapplib.main;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import ru.sollenix.gymapplib.R;

/**
 * Base of the screens that hold the navigation drawer (layout id drawer_layout): Back first closes
 * an open drawer.
 */
public abstract class AbstractNavigableActivity extends AbstractAnimateTransitionActivity {

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
