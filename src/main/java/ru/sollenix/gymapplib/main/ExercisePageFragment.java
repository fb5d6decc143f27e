/*
 * Shows the exercise catalog as an expandable list with a popup of tools per exercise.
 * onCreateView builds the popup first, then loads the catalog and gives the adapter a callback
 * that stores the tapped exercise id and shows the popup anchored at the tapped view. The popup's
 * item handler later reads that stored id to build the intent for the history or graph screen. The
 * search listener receives the original catalog list while the adapter works on its own copy.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import net.londatiga.android.QuickAction;
import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.sollenix.guide.AppInterface;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.CatalogSearchListener;
import ru.sollenix.gymapplib.customview.itemadapter.ExpListCatalogAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.history.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

/**
 * The exercise catalog: muscle groups from the database with their exercises. An exercise's tools
 * button opens its history or its graph. In a host with a search view (AppInterface) the typed
 * text filters the exercises by name.
 */
public class ExercisePageFragment extends Fragment {

    /**
     * Popup action ids; the click handler tests only ID_HISTORY, so any other id opens the graph.
     */
    private static final int ID_HISTORY = 1;
    private static final int ID_GRAPH = 2;

    private ExpandableListView listView;
    private ExpListCatalogAdapter adapter;
    private QuickAction exerciseTools;
    /**
     * Set by the adapter callback and read by the popup handler, so it holds the exercise of the
     * popup last shown.
     */
    private long toolsExerciseId;

    public static ExercisePageFragment newInstance() {
        return new ExercisePageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_page_fragment, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.exercise_list);
        // Built before the adapter so the adapter callback never finds exerciseTools null.
        createExerciseTools();

        List<Catalog> catalog = DBHelper.getInstance(getActivity()).READ.getCatalogList();
        // The adapter gets a new list, so changes it makes to its list don't reach the one passed
        // to the search listener.
        adapter = new ExpListCatalogAdapter(getActivity(), new ArrayList<>(catalog), new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                // Assigning to the long field unboxes the map entry, so ex_id must hold a non-null
                // Long; the anchor view comes under the key view.
                toolsExerciseId = (Long) map.get("ex_id");
                exerciseTools.show((View) map.get("view"));
            }
        });
        listView.setAdapter(adapter);

        // Search is wired only when the host implements AppInterface and its search view is the
        // support SearchView; otherwise the list stays unfiltered.
        if (getActivity() instanceof AppInterface) {
            View searchView = ((AppInterface) getActivity()).getMySearchView();
            if (searchView instanceof SearchView) {
                ((SearchView) searchView).setOnQueryTextListener(new CatalogSearchListener(catalog, adapter, listView));
            }
        }
        return view;
    }

    private void createExerciseTools() {
        exerciseTools = QuickActionFactory.getInstance(getActivity());
        exerciseTools.addActionItem(new ActionItem(ID_HISTORY, getString(R.string.exercise_history)));
        exerciseTools.addActionItem(new ActionItem(ID_GRAPH, getString(R.string.exercise_graph)));
        exerciseTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Intent intent;
                if (actionId == ID_HISTORY) {
                    intent = new Intent(getActivity(), ExerciseHistoryActivity.class);
                    intent.putExtra("ex_id", toolsExerciseId);
                    intent.putExtra("history_type", 1);
                } else {
                    intent = new Intent(getActivity(), GraphMainActivity.class);
                    // With type and entity_id set, the graph screen draws this exercise at once
                    // and skips its choice list.
                    intent.putExtra("type", GraphMainActivity.TYPE_EXERCISE);
                    intent.putExtra("entity_id", toolsExerciseId);
                }
                startActivity(intent);
            }
        });
    }
}
