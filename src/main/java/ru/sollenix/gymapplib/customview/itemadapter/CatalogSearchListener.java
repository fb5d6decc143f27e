package ru.sollenix.gymapplib.customview.itemadapter;

import android.support.v7.widget.SearchView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;

/**
 * Filters a catalog list by its search field's text, as typed and on submit. An empty text shows
 * the groups again; otherwise each group keeps only the exercises whose name contains the text,
 * ignoring case, groups left empty are dropped and the list shows them without headers.
 */
public class CatalogSearchListener implements SearchView.OnQueryTextListener {

    /** The whole catalog; the adapter gets copies, since its clear() empties the list it holds. */
    private final List<Catalog> catalog;
    private final ExpListCatalogAdapter adapter;
    private final ExpandableListView listView;

    public CatalogSearchListener(List<Catalog> catalog, ExpListCatalogAdapter adapter, ExpandableListView listView) {
        this.catalog = catalog;
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search(newText);
        return true;
    }

    private void search(String text) {
        String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        adapter.clear();
        if (query.isEmpty()) {
            adapter.addAll(new ArrayList<>(catalog));
        } else {
            List<Catalog> found = new ArrayList<>();
            for (Catalog group : catalog) {
                List<Exercise> exercises = new ArrayList<>();
                for (Exercise exercise : group.getExercises()) {
                    String name = exercise.getLocalisedName();
                    if (name != null && name.toLowerCase(Locale.getDefault()).contains(query)) {
                        exercises.add(exercise);
                    }
                }
                if (!exercises.isEmpty()) {
                    found.add(new Catalog(group.getMasterId(), group.getName(), exercises));
                }
            }
            adapter.addAll(found);
        }
        adapter.setSearch(listView, !query.isEmpty());
    }
}
