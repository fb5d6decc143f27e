package ru.sollenix.gymapplib.customview.itemadapter.item;

import android.widget.AdapterView;
import android.widget.ExpandableListView;

/**
 * Lets a list adapter install its long-click and child-click handlers on the host's
 * ExpandableListView.
 */
public interface ItemClickEventsProvider {

    void setAdapterViewLongClickListener(AdapterView.OnItemLongClickListener listener);

    void setExpandableChildClickListener(ExpandableListView.OnChildClickListener listener);
}
