// Small replacement for the QuickAction library (not served here): a popup listing the added action items;
// a tap closes it and calls the listener with the item's position and action id.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<>();
    private OnActionItemClickListener listener;
    private PopupWindow window;

    public QuickAction(Context context) {
        this.context = context;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int pos = i;
            TextView row = new TextView(context);
            row.setText(items.get(i).getTitle());
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the popup before calling the listener, for every item; the
                    // QuickAction library calls the listener first and leaves the popup open for
                    // sticky items.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(QuickAction.this, pos, items.get(pos).getActionId());
                    }
                }
            });
            list.addView(row);
        }
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        // Always drops below the anchor, whereas the library puts the popup above it when there is
        // room.
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
