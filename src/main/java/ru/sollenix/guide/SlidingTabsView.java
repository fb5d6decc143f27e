package ru.sollenix.guide;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Tab strip bound to a pager: one tab per page titled by the adapter's getPageTitle. It is a
 * TabLayout, so screens that cast the same view to TabLayout work as well.
 */
public class SlidingTabsView extends TabLayout {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabsView(Context context) {
        super(context);
    }

    public SlidingTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        setupWithViewPager(viewPager);
        if (pageChangeListener != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Replaces the listener told about the bound pager's page changes.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            viewPager.addOnPageChangeListener(listener);
        }
        pageChangeListener = listener;
    }
}
