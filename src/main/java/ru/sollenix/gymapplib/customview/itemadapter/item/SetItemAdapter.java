/*
 * Shows and edits the sets of one exercise entry, writing each change through DBHelper as it
 * happens. The adapter keeps the list getTrainingSets returned and changes it in place on addSet
 * and on removal. The exercise's measures are read once; index 0 drives value1 and index 1 drives
 * value2, and each measure's type decides how its text is shown and read back. Recycled rows carry
 * a Holder whose set is cleared while getView fills the fields, so their text watchers save only
 * what the user types.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

/**
 * The editable sets of one exercise entry: a row per set with its number, one field per measure of
 * the exercise (the second hidden when it has one) and a remove button. Every valid edit and every
 * removal is written to the database at once and kept in the entry's set list.
 */
public class SetItemAdapter extends BaseAdapter {

    private final LayoutInflater vi;
    private final DBHelper dbHelper;
    private final List<TrainingExSet> sets;
    /**
     * Index order must match the ValueWatcher indexes 0 and 1 that choose setValue1 or setValue2.
     */
    private final List<Measure> measures;

    public SetItemAdapter(Context context, TrainingToExercise trainingToExercise) {
        vi = LayoutInflater.from(context);
        dbHelper = DBHelper.getInstance(context);
        sets = trainingToExercise.getTrainingSets();
        measures = dbHelper.READ.getMeasuresInExercise(trainingToExercise.getExerciseId());
    }

    /**
     * Shows a set already inserted in the database as the last row.
     */
    public void addSet(TrainingExSet set) {
        sets.add(set);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sets.size();
    }

    @Override
    public TrainingExSet getItem(int position) {
        return sets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions shift after a removal, so these ids do not stay with a set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The watchers and remove listener are attached only when a row is inflated, and a
        // recycled row keeps them.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.set_item_row, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Unbound while the fields are filled, so showing a set writes nothing.
        holder.set = null;
        TrainingExSet set = sets.get(position);
        // Numbering comes from the position, so the rows renumber after a removal.
        holder.number.setText(String.valueOf(position + 1));
        bind(holder.value1, measures.get(0), set.getValue1());
        if (measures.size() > 1) {
            holder.value2.setVisibility(View.VISIBLE);
            bind(holder.value2, measures.get(1), set.getValue2());
        } else {
            holder.value2.setVisibility(View.GONE);
        }
        // From here on, edits in this row go to this set, even if the row showed another set
        // before.
        holder.set = set;
        return convertView;
    }

    private static void bind(EditText field, Measure measure, Double value) {
        // A temporal measure gets a time keyboard so the colon of m:ss can be typed.
        if (measure.getType() == MeasureType.Temporal) {
            field.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        } else {
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        field.setText(format(measure.getType(), value));
    }

    /**
     * Temporal values (milliseconds) as m:ss, e.g. 95000 gives "1:35" and 3725000 "62:05"; others
     * without a needless fraction, e.g. 60.0 gives "60" and 62.5 "62.5".
     */
    static String format(MeasureType type, Double value) {
        double v = value == null ? 0 : value;
        if (type == MeasureType.Temporal) {
            // The cast drops leftover milliseconds: 95999 gives 95 seconds, shown as "1:35".
            long seconds = (long) v / 1000;
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
        // The US symbols always write a dot, which parse reads back; parse also accepts a comma.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }

    /**
     * The reverse of format: "1:35" gives 95000.0 for a temporal measure (plain "95" is seconds),
     * "62,5" or "62.5" gives 62.5 otherwise. Returns null for empty or unreadable text.
     */
    static Double parse(MeasureType type, String text) {
        String t = text.trim().replace(',', '.');
        try {
            if (type == MeasureType.Temporal) {
                int colon = t.indexOf(':');
                // "1:35" gives 1 × 60 + 35 = 95 seconds; seconds above 59 are added as they are,
                // so "1:75" gives 135; "1:" fails on the empty part and returns null.
                long seconds = colon < 0 ? Long.parseLong(t)
                        : Long.parseLong(t.substring(0, colon)) * 60 + Long.parseLong(t.substring(colon + 1));
                return seconds * 1000.0;
            }
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private class Holder {
        final TextView number;
        final EditText value1;
        final EditText value2;
        TrainingExSet set;

        Holder(View row) {
            number = (TextView) row.findViewById(R.id.set_number);
            value1 = (EditText) row.findViewById(R.id.value1);
            value2 = (EditText) row.findViewById(R.id.value2);
            value1.addTextChangedListener(new ValueWatcher(this, 0));
            value2.addTextChangedListener(new ValueWatcher(this, 1));
            row.findViewById(R.id.remove_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set only while the row is bound.
                    if (set != null) {
                        // The database row goes first, then the entry's list, then the refresh
                        // renumbers the remaining rows.
                        dbHelper.WRITE.deleteTrainingExSet(set);
                        sets.remove(set);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private class ValueWatcher implements TextWatcher {
        private final Holder holder;
        private final int index;

        ValueWatcher(Holder holder, int index) {
            this.holder = holder;
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Half-typed or unreadable text such as "1:" returns null, so neither the set nor the
            // database changes until the text reads as a number.
            Double value = holder.set == null ? null : parse(measures.get(index).getType(), s.toString());
            if (value == null) {
                return;
            }
            if (index == 0) {
                holder.set.setValue1(value);
            } else {
                holder.set.setValue2(value);
            }
            // Every keystroke that leaves a readable number writes the whole set again.
            dbHelper.WRITE.updateTrainingExSet(holder.set);
        }
    }
}
