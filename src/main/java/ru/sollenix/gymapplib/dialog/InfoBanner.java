/*
 * Builds the banner in code from a stretching message TextView and a fixed-width close TextView.
 * The current action comes from BannerManager. showCurrent runs at construction and after each
 * close, and hides the whole view when no action is left. Both clicks go through report, which
 * sends nothing until a listener is set and an action is shown.
 */
package ru.sollenix.gymapplib.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;

/**
 * A one-line banner with the action BannerManager chooses and a close button. A tap on the text
 * reports CLICK, the close button reports CLOSE and moves on to the next action (the banner hides
 * once none is left). The listener map has "click_type" and "action_type".
 */
public class InfoBanner extends LinearLayout {

    public enum ClickTypeEnum {
        CLICK,
        CLOSE
    }

    private final TextView message;
    /**
     * Null once BannerManager returns no action; report then sends nothing.
     */
    private BannerManager.ActionTypeEnum action;
    private MapPositiveClickListener clickListener;

    public InfoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 dp to pixels. A density of 2.0 gives 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        message = new TextView(context);
        message.setPadding(padding, padding, padding, padding);
        message.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(ClickTypeEnum.CLICK);
            }
        });
        // A width of 0 with weight 1 lets the message take the remaining row width, while the
        // close button keeps its own size.
        addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setContentDescription(context.getString(R.string.banner_close));
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting comes first so the listener gets the action being closed, because
                // showCurrent replaces action right after.
                report(ClickTypeEnum.CLOSE);
                BannerManager.close(getContext(), action);
                showCurrent();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        showCurrent();
    }

    public void setClickListener(MapPositiveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void showCurrent() {
        action = BannerManager.current(getContext());
        if (action == null) {
            // The view is hidden here, and nothing in this class makes it visible again.
            setVisibility(GONE);
        } else {
            message.setText(action.textResId);
        }
    }

    private void report(ClickTypeEnum clickType) {
        // No listener or no current action means the click is dropped.
        if (clickListener != null && action != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("click_type", clickType);
            map.put("action_type", action);
            clickListener.positiveClick(map);
        }
    }
}
