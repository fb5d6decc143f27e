/*
 * Wires a navigation drawer into a host activity. The constructor widens the left swipe area,
 * links an ActionBarDrawerToggle between the toolbar and the drawer, and registers this object as
 * the click listener of seven menu rows. A row click starts the matching activity after a short
 * delay, unless the host already is that activity, highlights the row, and closes the drawers. The
 * host gets the toggle through drawerToggle() and the layout through drawerLayout().
 */
package ru.sollenix.guide.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import ru.sollenix.gymapplib.training.ProgramActivity;
import ru.sollenix.gymapplib.main.BodyParamsActivity;
import ru.sollenix.gymapplib.main.CalendarMainActivity;
import ru.sollenix.gymapplib.main.GraphMainActivity;
import ru.sollenix.gymapplib.main.SportFoodActivity;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymguide.R;

public class NavigationDrawerActivityLogic implements View.OnClickListener {

    private Activity activity;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;


    public NavigationDrawerActivityLogic(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        this.activity = activity;
        this.toolbar = toolbar;

        // Lets a swipe start anywhere in the left 40 percent of the screen, not only at its edge.
        setDrawerLeftEdgeSize(activity, drawerLayout, 0.4f);
        drawerToggle = setupDrawerToggle();

        // The toggle must be registered as a drawer listener to track the drawer's slide and open
        // or closed state.
        drawerLayout.addDrawerListener(drawerToggle);

        // The host's layout must contain every row id used here, or findViewById returns null and
        // setOnClickListener throws.
        initMenuClickListeners();
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.open_navigation_drawer, R.string.close_navigation_drawer);
    }

    @Override
    public void onClick(View v) {
        Log.d("LOG_TAG", "activity.className: " + activity.getLocalClassName());
        switch (v.getId()) {
            case R.id.llTraining:
                Log.d("LOG_TAG", "start training");
                // Starts nothing when the host is already the target screen, but the drawers still
                // close at the end.
                if (!(activity instanceof ProgramActivity)) {
                    startIntentWithDelay(ProgramActivity.class);
                    // v is the clicked row itself, and findViewById returns the view itself when
                    // its own id matches, so ll is that row.
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llTraining);
                    setFocusable(ll);
                }
                break;
            case R.id.llExercises:
                Log.d("LOG_TAG", "start exercises");
                if (!(activity instanceof MainActivity)) {
                    startIntentWithDelay(MainActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llExercises);
                    setFocusable(ll);
                }
                break;
            case R.id.llCalender:
                Log.d("LOG_TAG", "start calender");
                if (!(activity instanceof CalendarMainActivity)) {
                    startIntentWithDelay(CalendarMainActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llCalender);
                    setFocusable(ll);
                }
                break;
            case R.id.llGraphs:
                Log.d("LOG_TAG", "start graphs");
                if (!(activity instanceof GraphMainActivity)) {
                    startIntentWithDelay(GraphMainActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llGraphs);
                    setFocusable(ll);
                }
                break;
            case R.id.llBodyMeasurements:
                Log.d("LOG_TAG", "start BodyParamsActivity");
                if (!(activity instanceof BodyParamsActivity)) {
                    startIntentWithDelay(BodyParamsActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llBodyMeasurements);
                    setFocusable(ll);
                }
                break;
            case R.id.llFood:
                Log.d("LOG_TAG", "start SportFoodActivity");
                if (!(activity instanceof SportFoodActivity)) {
                    startIntentWithDelay(SportFoodActivity.class);
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.llFood);
                    setFocusable(ll);
                }
                break;
            case R.id.llSettings:
                Log.d("LOG_TAG", "start settings");
                // Settings is started without the row highlight the other entries get.
                if (!(activity instanceof SettingsActivity)) {
                    startIntentWithDelay(SettingsActivity.class);
                }
                break;
        }
        // The drawer starts closing before the delayed start runs, because that start was posted
        // 150 ms ahead.
        drawerLayout.closeDrawers();
    }

    /**
     * Expects the row's first child to be an ImageView and its second a TextView; any other layout
     * fails the casts. It paints the row gray and tints the icon and label orange.
     */
    public void setFocusable(LinearLayout ll) {
        ImageView iv = (ImageView) ll.getChildAt(0);
        TextView tv = (TextView) ll.getChildAt(1);

        ll.setBackgroundColor(ContextCompat.getColor(drawerLayout.getContext(), R.color.selected_menu_gray));
        iv.setColorFilter(ContextCompat.getColor(drawerLayout.getContext(), R.color.primary_orange));
        tv.setTextColor(ContextCompat.getColor(drawerLayout.getContext(), R.color.primary_orange));
    }

    private void startIntentWithDelay(Class activityClass) {
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition when the new screen opens.
        final Intent intent = new Intent(activity, activityClass).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The Handler posts to the looper of the calling thread, here the UI thread that runs
        // onClick.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        }, 150);

    }

    private void initMenuClickListeners() {
        activity.findViewById(R.id.llCalender).setOnClickListener(this);
        activity.findViewById(R.id.llGraphs).setOnClickListener(this);
        activity.findViewById(R.id.llExercises).setOnClickListener(this);
        activity.findViewById(R.id.llTraining).setOnClickListener(this);
        activity.findViewById(R.id.llSettings).setOnClickListener(this);
        activity.findViewById(R.id.llBodyMeasurements).setOnClickListener(this);
        activity.findViewById(R.id.llFood).setOnClickListener(this);
    }

    public ActionBarDrawerToggle drawerToggle() {
        return drawerToggle;
    }

    public DrawerLayout drawerLayout() {
        return drawerLayout;
    }

    /**
     * Uses reflection to reach DrawerLayout's private mLeftDragger and its mEdgeSize, then raises
     * the edge to a share of the display width. It never lowers the edge. Example: a width of 1080
     * px at 0.4 gives 432, so an edge of 60 becomes 432. getDeclaredField looks only at the
     * runtime class, so a DrawerLayout subclass or a renamed field throws NoSuchFieldException.
     * That exception is logged and the edge keeps its size.
     */
    public static void setDrawerLeftEdgeSize(Activity activity, DrawerLayout drawerLayout, float displayWidthPercentage) {
        try {
            // find ViewDragHelper and set it accessible
            Field leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);
            // find edgesize and set is accessible
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edgeSize = edgeSizeField.getInt(leftDragger);

            // set new edgesize
            int displaySize = activity.getResources().getDisplayMetrics().widthPixels;
            edgeSizeField.setInt(leftDragger, Math.max(edgeSize, (int) (displaySize * displayWidthPercentage)));
        } catch (NoSuchFieldException e) {
            Log.e("LOG_TAG", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("LOG_TAG", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("LOG_TAG", e.getMessage());
        }
    }
}
