/*
 * Lists each body parameter with its most recent value and lets a tap record a new one. onCreate
 * wires the list and calls refresh, which rebuilds params and latest from the database and
 * installs a new adapter. addValue reads latest for the prefill and, on confirm, writes the value,
 * refreshes again and asks the application for a delayed sync. params and latest are shared by
 * refresh and the click handlers, and a list position indexes params, so rows must stay in params
 * order.
 */
package ru.sollenix.gymapplib.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.EditBodyParamFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;

/**
 * Body measurements: every body parameter with its latest value. Tapping one adds a new value for
 * now through EditBodyParamFragmentDialog, prefilled with the latest one.
 */
public class BodyParamsActivity extends DrawerScreenActivity {

    private DBHelper dbHelper;
    private ListView listView;
    /**
     * A clicked row position is looked up here, so this list is refilled together with the adapter
     * on every refresh.
     */
    private final List<BodyParam> params = new ArrayList<>();
    /**
     * Keyed by parameter id; a missing key means no value was read for that parameter.
     */
    private final Map<Long, BodyParamValue> latest = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before refresh, which reads through it.
        dbHelper = DBHelper.getInstance(this);
        setContentView(R.layout.activity_values_list);
        setupDrawer(R.id.llBodyMeasurements);
        setTitle(R.string.drawer_body_measurements);

        listView = (ListView) findViewById(R.id.values_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // refresh builds exactly one row per entry of params in the same order, so the
                // position maps straight to a parameter.
                addValue(params.get(position));
            }
        });
        refresh();
    }

    private void addValue(BodyParam param) {
        BodyParamValue last = latest.get(param.getId());
        // The new value has no id and today's date, and is prefilled with the latest stored
        // number; with no earlier value the prefill is null.
        BodyParamValue value = new BodyParamValue(null, param.getId(), new Date(), last == null ? null : last.getValue());
        boolean isCallHistoryPage = false;
        EditBodyParamFragmentDialog.newEditInstance(new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                BodyParamValue value = (BodyParamValue) map.get("value");
                // The create date goes to the database as epoch milliseconds.
                dbHelper.WRITE.replaceBodyParamValue(value.getId(), value.getBody_param_id(), value.getCreate_date().getTime(),
                        value.getValue(), 0L, 0L, null);
                // Rebuilding latest here makes the next tap prefill with the value just saved.
                refresh();
                // Sync is requested only after a save; the empty negativeClick writes nothing.
                AndroidApplication.getInstance().delayedSync();
            }

            @Override
            public void negativeClick() {
            }
        }, param, value, isCallHistoryPage).show(getSupportFragmentManager(), "");
    }

    /**
     * Reloads the parameters (in their order) and the latest value of each. Values come by
     * parameter, then date, so the last one read for a parameter is its latest.
     */
    private void refresh() {
        params.clear();
        params.addAll(dbHelper.READ.getBodyParamList());

        latest.clear();
        // The graph screen passes BodyParam.isCustom as this flag, so reading false and then true
        // gathers values of non-custom and custom parameters in one list.
        List<BodyParamValue> values = new ArrayList<>(dbHelper.READ.getBodyParamValuesByPeriod(0L, Long.MAX_VALUE, false));
        values.addAll(dbHelper.READ.getBodyParamValuesByPeriod(0L, Long.MAX_VALUE, true));
        for (BodyParamValue value : values) {
            // Each put replaces the earlier entry for the same id, so the last value read for a
            // parameter wins.
            latest.put(value.getBody_param_id(), value);
        }

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        List<Map<String, String>> rows = new ArrayList<>();
        for (BodyParam param : params) {
            Map<String, String> row = new HashMap<>();
            row.put("name", param.getName() + ", " + param.getUnit());
            BodyParamValue value = latest.get(param.getId());
            // A stored value whose number is null counts as no value; otherwise 80.5 for a kg
            // parameter shows as "80.5 kg (date)".
            row.put("value", value == null || value.getValue() == null ? getString(R.string.no_values_yet)
                    : value.getValue() + " " + param.getUnit() + " (" + dateFormat.format(value.getCreate_date()) + ")");
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
