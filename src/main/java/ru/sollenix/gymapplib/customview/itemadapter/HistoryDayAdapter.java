/*
 * Renders one day of workout history as a list that mixes training header rows with exercise rows,
 * and lets the user edit that history through two popup menus. getView turns each Training entry
 * into a header showing its start time, program name and picture. It turns each TrainingToExercise
 * entry into a row whose sets are laid out as numbered columns of one or two measure values. Each
 * menu's tap handler first records which entry was tapped in a field, and its action handler then
 * reads that field to call the HistoryDayAdapterClickListener, open a time picker or comment
 * dialog, or open a set editor that writes sets straight to the database. After such edits the
 * owning HistoryPage is asked to refresh, and two static helpers separately turn TrainingStamp
 * lists into Item lists.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.item.Item;
import ru.sollenix.gymapplib.customview.itemadapter.item.SetItemAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.item.TrainingSetExNamedItem;
import ru.sollenix.gymapplib.customview.itemadapter.item.TrainingSetTimeNamedItem;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.entity.old.TrainingSet;
import ru.sollenix.gymapplib.db.entity.old.TrainingStamp;
import ru.sollenix.gymapplib.history.HistoryPage;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

/**
 * Backs a ListView whose entries are raw Objects: Training entries become header rows and
 * TrainingToExercise entries become exercise rows, and any other object type gets no layout of its
 * own. setClickListener must be called before any menu action that reports through clickListener
 * is used.
 */
public class HistoryDayAdapter extends ArrayAdapter {

    /**
     * Action ids for the two popup menus; ID_DELETE_CARD is shared by both menus, which is fine
     * because each menu has its own listener.
     */
    private static final int ID_DELETE_CARD = 10;
    private static final int ID_EDIT_TIME_CARD = 11;
    private static final int ID_ADD_CARD = 12;
    private static final int ID_EDIT_SET_CARD = 13;
    private static final int ID_EDIT_COMMENT_CARD = 14;

    /**
     * The same list handed to the ArrayAdapter superclass, so entries shown and entries scanned by
     * the menu handlers are one list; the delete action treats the entries after a Training, up to
     * the next Training, as that training's exercises.
     */
    private List<Object> items;
    private LayoutInflater vi;
    private Context context;

    private final DBHelper dbHelper;
    /**
     * Stored and settable, but getView and the menus here do not read it.
     */
    private boolean editModeEnabled;
    private HistoryPage parentFragment;

    /**
     * Built once in the constructor and reused for every row; each row's more button only updates
     * curTrainingItemId or currentExerciseItem before showing the shared window.
     */
    private QuickAction trainingFloatingWindow;
    private QuickAction exerciseFloatingWindow;
    private TrainingToExercise currentExerciseItem;
    /**
     * Formats a training's start time as 24-hour hours and minutes, e.g. a create time at 14:07:33
     * shows as "14:07".
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

    /**
     * Both popup menus are built here, so context and the string resources they use must be ready
     * at construction time.
     */
    public HistoryDayAdapter(HistoryPage parentFragment, Context context, List<Object> tr_to_ex_list, boolean editModeEnabled) {
        super(context, 0, tr_to_ex_list);
        this.context = context;
        this.items = tr_to_ex_list;
        this.editModeEnabled = editModeEnabled;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = DBHelper.getInstance(context);
        imageLoader = ImageLoader.getInstance();
        this.parentFragment = parentFragment;
        createTrainingFloatWindow();
        createExerciseFloatWindow();
    }

    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    /**
     * Id of the Training whose more button was tapped last; read by every action of the training
     * menu.
     */
    private long curTrainingItemId;
    private HistoryDayAdapterClickListener clickListener;
    private ImageLoader imageLoader;

    /**
     * Holds the row currently being built by getView so that setImageForExercise can find its icon
     * view; it is overwritten on every getView call.
     */
    private View v;

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        // convertView is not recycled: both branches inflate a fresh layout, and only an entry
        // that is neither a Training nor a TrainingToExercise returns convertView unchanged.
        v = convertView;
        Object item = items.get(position);

        if (item instanceof Training) {

            v = vi.inflate(R.layout.training_title_row, null);

            //get TextViews
            TextView training_group = (TextView) v.findViewById(R.id.trainig_group);
            TextView training_day = (TextView) v.findViewById(R.id.training_day);
            TextView tfDate = (TextView) v.findViewById(R.id.tfDate);
            ImageView training_logo = (ImageView) v.findViewById(R.id.training_logo);

            ImageView moreBtn = (ImageView) v.findViewById(R.id.more_btn);
            Training tr = (Training) item;
            // The listener captures this row's Training so that the shared menu acts on the row
            // that was tapped, not on the last row built.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curTrainingItemId = tr.getId();
                    trainingFloatingWindow.show(v);
                }
            });

            Date date = new Date(tr.getCreateTime());
            tfDate.setText(sdfTime.format(date));

            training_day.setText(tr.getDayName());
            training_day.setVisibility(View.VISIBLE);

            // Typefaces are loaded from the app assets again each time a header row is built.
            Typeface typeGroup = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            Typeface typeDay = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

            training_group.setTypeface(typeGroup);
            training_day.setTypeface(typeDay);

            // Catalog program days are looked up first; only when the day id is not in the catalog
            // are the user's own programs in the database consulted.
            MockProgramDay mockProgramDay = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(tr.getDayId());

            if (mockProgramDay != null) {

                MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(mockProgramDay.getProgramId());

                String childImageUrl = mockProgram.getPhoto();
                // Takes the file name between the last '/' and the last '.', e.g. "a/b/photo.png"
                // gives "photo", then looks up the bundled drawable named "i" plus that name, here
                // "iphoto".
                String fileNameWithoutExtn = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));
                int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", context.getPackageName());

                ImageLoader.getInstance().displayImage("drawable://" + String.valueOf(imageRes), training_logo);

                training_group.setText(mockProgram.getName());

            } else {

                ProgramDay programDay = dbHelper.READ.getProgramDayById(tr.getDayId());

                if (programDay != null) {

                    Program program = dbHelper.READ.getProgramById(programDay.getProgramId());
                    training_group.setText(program.getLocalisedName());

                    // Programs stored in the database carry their picture as raw bytes, decoded
                    // here; without bytes the default training icon is shown.
                    if (program.isPhotoBytesAvailable()) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(program.getPhotoBytes(), 0, program.getPhotoBytes().length);
                        training_logo.setImageBitmap(bmp);
                    } else {
                        training_logo.setImageResource(R.drawable.ic_default_training);
                    }

                } else {
                    // With no program found in the catalog or the database, the day name is hidden
                    // and the remaining text block is centered vertically so the header does not
                    // look top-heavy.
                    training_day.setVisibility(View.GONE);
                    training_group.setText(R.string.training_without_program);
                    training_logo.setImageResource(R.drawable.ic_default_training);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.findViewById(R.id.data_container).getLayoutParams();

                    params.gravity = Gravity.CENTER_VERTICAL;
                    v.findViewById(R.id.data_container).setLayoutParams(params);
                }
            }
        } else {

            if (item instanceof TrainingToExercise) {

                final TrainingToExercise tte = (TrainingToExercise) item;

                // Sets come from the TrainingToExercise itself, while the exercise and its
                // measures are read from the database on every call.
                List<TrainingExSet> setList = tte.getTrainingSets();

                Exercise exercise = dbHelper.READ.getExerciseById(tte.getExerciseId());

                v = vi.inflate(R.layout.training_set_row_new, null);
                TextView exercise_name = (TextView) v.findViewById(R.id.exercise_name);
                TextView tfComment = (TextView) v.findViewById(R.id.tfComment);
                LinearLayout setContainer = (LinearLayout) v.findViewById(R.id.sets_container);

                TextView measureValue1 = (TextView) v.findViewById(R.id.first_value);
                TextView measureValue2 = (TextView) v.findViewById(R.id.second_value);

                // The first measure is required, since measures.get(0) is read below; only the
                // first two measures are ever shown.
                List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());

                measureValue1.setText(capitalize(measures.get(0).getLocalisedName()));

                // A single-measure exercise hides the second column header so that each set column
                // shows only one value.
                if (measures.size() == 1) {
                    measureValue2.setVisibility(View.GONE);
                } else {
                    measureValue2.setText(capitalize(measures.get(1).getLocalisedName()));
                }

                ImageView moreBtn = (ImageView) v.findViewById(R.id.more_btn);
                // Captures this row's TrainingToExercise into currentExerciseItem before showing
                // the shared exercise menu, whose actions all act on that field.
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentExerciseItem = tte;
                        exerciseFloatingWindow.show(v);
                    }
                });

                Typeface typeName = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                Typeface typeComment = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

                exercise_name.setTypeface(typeName);
                tfComment.setTypeface(typeComment);

                // A catalog name wins; exercises created by the user fall back to their user name.
                // capitalize needs a non-empty string either way.
                if (exercise.getName() != null && !exercise.getName().isEmpty()) {
                    exercise_name.setText(capitalize(exercise.getName()));
                } else {
                    exercise_name.setText(capitalize(exercise.getUser_name()));
                }

                if (tte.getComment() != null && !tte.getComment().isEmpty()) {
                    tfComment.setText(tte.getComment());
                } else {
                    // Without a comment the comment line is removed and the name block is centered
                    // vertically, matching the header row's handling.
                    tfComment.setVisibility(View.GONE);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.findViewById(R.id.data_container).getLayoutParams();

                    params.gravity = Gravity.CENTER_VERTICAL;
                    v.findViewById(R.id.data_container).setLayoutParams(params);
                }

                // Must run after v has been set to this row's inflated layout, because
                // setImageForExercise finds the icon through the v field.
                setImageForExercise(exercise);

                // i starts at 1 because it is also the set number shown on top of each column; the
                // list is read at i - 1.
                for (int i = 1; i <= setList.size(); i++) {
                    LinearLayout setView = new LinearLayout(context);
                    setView.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Each set is a vertical column offset 23dp from the previous one, holding the
                    // set number, the first value and, if present, the second value.
                    parentParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources().getDisplayMetrics());

                    setView.setLayoutParams(parentParams);

                    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                    textViewParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());

                    TextView setI = new TextView(context);
                    setI.setTextColor(Color.GRAY);
                    setI.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    setI.setLayoutParams(textViewParams);
                    setI.setText(String.valueOf(i));

                    TextView value1 = new TextView(context);
                    value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    value1.setLayoutParams(textViewParams);


                    // Temporal measures store milliseconds and are shown as minutes:seconds; other
                    // measures show the value truncated to an int.
                    if (measures.get(0).getType() == MeasureType.Temporal) {
                        int millis = setList.get(i - 1).getValue1().intValue();
                        // E.g. 95000 ms gives 1 minute and 95 % 60 = 35 seconds, "1:35". Whole
                        // hours are dropped by the % 60, so 3,700,000 ms shows as "1:40".
                        String ms = String.format(Locale.getDefault(), "%d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                        value1.setText(ms);

                    } else {
                        value1.setText(String.valueOf(setList.get(i - 1).getValue1().intValue()));
                    }

                    setView.addView(setI);
                    setView.addView(value1);

                    // The second value follows the same temporal-or-number rule, using the second
                    // measure's type and the set's getValue2.
                    if (measures.size() > 1) {
                        TextView value2 = new TextView(context);
                        value2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        value2.setLayoutParams(textViewParams);

                        if (measures.get(1).getType() == MeasureType.Temporal) {
                            int millis = setList.get(i - 1).getValue2().intValue();
                            String ms = String.format(Locale.getDefault(), "%d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                            value2.setText(ms);

                        } else {
                            value2.setText(String.valueOf(setList.get(i - 1).getValue2().intValue()));
                        }

                        setView.addView(value2);
                    }

                    setContainer.addView(setView);
                }
            }
        }

        // Returns the freshly built row, which is also still held in the v field.
        return v;
    }

    /**
     * Uppercases only the first character; input must be non-null and at least one character long,
     * otherwise substring throws.
     */
    private String capitalize(String input){
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    public void setClickListener(HistoryDayAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Produces one item per exercise key in each stamp's exercise-to-sets map, pairing the
     * exercise read from the database with its sets. Item order follows the map's key iteration
     * order, and an empty stamp list gives an empty result.
     */
    public static ArrayList<Item> trainingStampsExNamedToItemArray(List<TrainingStamp> stamps) {
        ArrayList<Item> items = new ArrayList<Item>();
        for (TrainingStamp stamp : stamps) {


            Map<Long, List<TrainingSet>> map = stamp.getTrainingSetExerciseMap();

            Log.d("LOG_TAG", "stamp.setList: " + stamp.getTrainingSetList());
            Log.d("LOG_TAG", "map.key_size: " + map.keySet().size() + " map.value_size: " + map.values().size());

            for (Long key : map.keySet()) {
                // Uses the application-wide DBHelper because this is a static method with no
                // adapter context.
                items.add(new TrainingSetExNamedItem(DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(key), map.get(key)));
            }
        }
        Log.d("LOG_TAG", "items.size: " + items.size());
        return items;
    }

    /**
     * Same walk as the exercise-named variant, but each item holds only the set list and no
     * exercise is read from the database.
     */
    public static ArrayList<Item> trainingStampsTimeNamedToItemArray(List<TrainingStamp> stamps) {
        ArrayList<Item> items = new ArrayList<Item>();
        for (TrainingStamp stamp : stamps) {

            Map<Long, List<TrainingSet>> map = stamp.getTrainingSetExerciseMap();

            Log.d("LOG_TAG", "stamp.setList: " + stamp.getTrainingSetList());
            Log.d("LOG_TAG", "map.key_size: " + map.keySet().size() + " map.value_size: " + map.values().size());

            for (Long key : map.keySet()) {
                items.add(new TrainingSetTimeNamedItem(map.get(key)));
            }
        }
        Log.d("LOG_TAG", "items.size: " + items.size());
        return items;
    }

    /**
     * The training menu offers add, change time and delete, in that order, with their labels
     * uppercased.
     */
    private void createTrainingFloatWindow() {
        ActionItem addItem = new ActionItem(ID_ADD_CARD, context.getString(R.string.add).toUpperCase());
        ActionItem editTimeItem = new ActionItem(ID_EDIT_TIME_CARD, context.getString(R.string.change_time).toUpperCase());
        ActionItem deleteItem = new ActionItem(ID_DELETE_CARD, context.getString(R.string.remove_1).toUpperCase());

        trainingFloatingWindow = QuickActionFactory.getInstance(context);
        trainingFloatingWindow.addActionItem(addItem);
        trainingFloatingWindow.addActionItem(editTimeItem);
        trainingFloatingWindow.addActionItem(deleteItem);

        trainingFloatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            @SuppressLint("StringFormatInvalid")
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                //here we can filter which action item was clicked with pos or actionId parameter
                switch (actionId) {
                    case ID_DELETE_CARD:
                        // deleting turns on at the tapped Training and the loop stops at the next
                        // Training with another id, so only the entries that follow the tapped
                        // header are examined.
                        boolean deleting = false;
                        for (Object item : items) {
                            if (item instanceof Training && ((Training) item).getId() != curTrainingItemId && deleting) {
                                break;
                            } else {
                                if (item instanceof Training && ((Training) item).getId() == curTrainingItemId) {
                                    deleting = true;
                                } else {
                                    // Exercise entries in that span whose trainingId differs from
                                    // the tapped training are reported for deletion by their own
                                    // trainingId.
                                    if (deleting && item instanceof TrainingToExercise) {
                                        if (((TrainingToExercise)item).getTrainingId() != curTrainingItemId) {
                                            clickListener.clickDeleteTraining(((TrainingToExercise) item).getTrainingId());
                                        }
                                    }
                                }
                            }
                        }
                        // The tapped training itself is reported last, after the loop.
                        clickListener.clickDeleteTraining(curTrainingItemId);
                        break;
                    case ID_EDIT_TIME_CARD:
                        Training training = null;
                        Date date = new Date();
                        Calendar calendar;
                        // Finds the tapped Training to seed the picker; if none matches, the
                        // picker opens on the current time.
                        for (Object obj : items) {
                            if (obj instanceof Training && ((Training) obj).getId() == curTrainingItemId) {
                                training = (Training) obj;
                                date = new Date(((Training) obj).getCreateTime());
                            }
                        }

                        // The picker starts at the training's current hour and minute, in 24-hour
                        // mode set by the final true argument.
                        calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Copied into a final local so the anonymous listener can use it.
                        final Training constTraining = training;

                        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Only hour and minute reach updateTrainingTime; the date part of
                                // the training is kept there.
                                updateTrainingTime(constTraining, hourOfDay, minute);
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                        tpd.show();

                        break;
                    // Asks the listener to add exercises to the tapped training; the adapter
                    // itself changes no data here.
                    case ID_ADD_CARD:
                        clickListener.clickAddTrainingToExercises(curTrainingItemId);
                        break;
                }
            }
        });
    }


    /**
     * The exercise menu offers edit sets, change comment and delete, each acting on
     * currentExerciseItem.
     */
    private void createExerciseFloatWindow() {
        ActionItem editSetItem = new ActionItem(ID_EDIT_SET_CARD, context.getString(R.string.edit_sets).toUpperCase());
        ActionItem editCommentItem = new ActionItem(ID_EDIT_COMMENT_CARD, context.getString(R.string.change_comment).toUpperCase());
        ActionItem deleteItem = new ActionItem(ID_DELETE_CARD, context.getString(R.string.remove_1).toUpperCase());

        exerciseFloatingWindow = QuickActionFactory.getInstance(context);
        exerciseFloatingWindow.addActionItem(editSetItem);
        exerciseFloatingWindow.addActionItem(editCommentItem);
        exerciseFloatingWindow.addActionItem(deleteItem);

        exerciseFloatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            @SuppressLint("StringFormatInvalid")
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                //here we can filter which action item was clicked with pos or actionId parameter
                switch (actionId) {
                    case ID_DELETE_CARD:
                        clickListener.clickRemoveTrainingSetListFromStamp(currentExerciseItem.getId());
                        // A sync is scheduled after the listener handles the removal.
                        AndroidApplication.getInstance().delayedSync();
                        break;
                    case ID_EDIT_SET_CARD:
                        showEditSetDialog(currentExerciseItem);
                        break;

                    case ID_EDIT_COMMENT_CARD:
                        // The field is pre-filled with the current comment, so confirming without
                        // edits keeps it unchanged.
                        final EditText input = new EditText(context);
                        input.setText(currentExerciseItem.getComment());
                        // autoDismiss is turned off, so each button cancels the dialog itself; the
                        // positive button first hands the text to the listener.
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.comment)
                                .customView(input, false)
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // currentExerciseItem is read when OK is pressed, not when
                                        // the dialog opens, so it still points at the row whose
                                        // menu opened the dialog as long as no other menu is
                                        // opened in between.
                                        clickListener.clickEditTteComment(currentExerciseItem.getId(), input.getText().toString());
                                        dialog.cancel();
                                    }
                                })
                                .negativeText(R.string.cancel_1)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.cancel();
                                    }
                                })
                                .autoDismiss(false)
                                .build()
                                .show();
                        break;

                }
            }
        });
    }

    /**
     * Shows a dialog listing the sets of one TrainingToExercise through SetItemAdapter. The column
     * headers match the exercise's one or two measures, and an add button creates new sets.
     */
    private void showEditSetDialog(final TrainingToExercise trainingToExercise) {

        // The same measure lookup as getView, so the dialog's column headers match the row's value
        // columns.
        Exercise exercise = dbHelper.READ.getExerciseById(trainingToExercise.getExerciseId());
        List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());

        View dialoglayout = vi.inflate(R.layout.edit_set_dialog, null);

        TextView set_title = (TextView) dialoglayout.findViewById(R.id.set_title);
        set_title.setText(context.getString(R.string.set).toUpperCase());

        TextView first_value = (TextView) dialoglayout.findViewById(R.id.first_value);
        first_value.setText(measures.get(0).getLocalisedName().toUpperCase());

        if (measures.size() == 1) {
            dialoglayout.findViewById(R.id.second_value).setVisibility(View.GONE);
        } else {
            TextView second_value = (TextView) dialoglayout.findViewById(R.id.second_value);
            second_value.setText(measures.get(1).getLocalisedName().toUpperCase());
        }

        final SetItemAdapter setItemAdapter = new SetItemAdapter(getContext(), trainingToExercise);
        ListView list_view = (ListView) dialoglayout.findViewById(R.id.list_view);
        list_view.setAdapter(setItemAdapter);

        View addButton = dialoglayout.findViewById(R.id.add_btn);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingExSet set;
                // A new set copies both values of the last existing set, so a repeat of the same
                // load needs no retyping; with no sets yet it starts at 0.0 and 0.0.
                if (trainingToExercise.getTrainingSets().size() > 0) {
                    set = new TrainingExSet(null, trainingToExercise.getId(), new Date().getTime(),
                            trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue1(),
                            trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue2());
                } else {
                    set = new TrainingExSet(null, trainingToExercise.getId(), new Date().getTime(), 0.0, 0.0);
                }
                // The set is written to the database before it is shown, so it persists even if
                // the dialog is closed without further edits.
                dbHelper.WRITE.insertTrainingExSet(set);
                // Assumes SetItemAdapter.addSet updates the list shown in the open dialog.
                setItemAdapter.addSet(set);
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialoglayout);
        final AlertDialog dialog = builder.create();

        // The OK button cancels rather than dismisses so that the cancel listener below runs.
        dialoglayout.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Cancelling, by OK or by the back button, refreshes the history page so the row shows the
        // sets as they now are in the database.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                parentFragment.refresh();
            }
        });

        // The window size and flags are set after show(), when the dialog's window is in use.
        dialog.show();

        Display display = parentFragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Fixes the dialog at 320 by 425 dp, converted to pixels for the current screen density.
        dialog.getWindow().setLayout(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 425, context.getResources().getDisplayMetrics()));

        // Clearing these flags lets edit fields inside the AlertDialog take focus and bring up the
        // keyboard, and the soft input mode asks for the keyboard to be shown.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    //Get resource Id
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        // -1 is returned only if getIdentifier throws; a name that is simply missing yields 0 from
        // getIdentifier.
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Replaces only hour and minute of the training's create time, keeping its date, seconds and
     * milliseconds, then writes the result to the trainings table and refreshes the page.
     */
    private void updateTrainingTime(Training tr, int h, int m) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Calendar calendar = Calendar.getInstance();
        // E.g. a training created at 14:07:33 with 9 and 30 picked becomes 09:30:33 on the same
        // day.
        calendar.setTime(new Date(tr.getCreateTime()));
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);

        ContentValues cv = new ContentValues();

        cv.put("CREATE_TIME", calendar.getTime().getTime());

        // The row is matched by the training id placed directly into the where clause.
        db.update("trainings", cv,
                "ID=" + tr.getId(), null);

        // The refresh rebuilds the list so the header shows the new time.
        parentFragment.refresh();
    }

    /**
     * Sets the icon of the row currently held in v. It uses the first technique image name that is
     * non-null, non-empty and not "0" when there is one, otherwise stored picture bytes, otherwise
     * the exercise type's icon.
     */
    private void setImageForExercise(Exercise exercise) {

        // Technique names are checked in order 1 to 4, and "0" counts as no image.
        String exerciseTeh = null;
        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")) {
            exerciseTeh = exercise.getTechnique_1();
        } else if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
            exerciseTeh = exercise.getTechnique_2();
        } else if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) {
            exerciseTeh = exercise.getTechnique_3();
        } else if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0")) {
            exerciseTeh = exercise.getTechnique_4();
        }
        if (exerciseTeh != null) {
            String imageResource;

            try {
                // Bundled technique drawables are named "i" plus the technique name.
                int imageResourceId = parentFragment.getContext().getResources().getIdentifier("i" + exerciseTeh, "drawable", parentFragment.getContext().getPackageName());
                // getIdentifier gives 0 for a missing drawable instead of throwing; the image server is asked then.
                if (imageResourceId == 0) throw new Resources.NotFoundException("i" + exerciseTeh);
                imageResource = "drawable://" + String.valueOf(imageResourceId);
            } catch (Exception e) {
                e.printStackTrace();
                // The remote image is fetched by the same technique name with a .jpg extension.
                imageResource = "http://images.example/img/origs/" + exerciseTeh + ".jpg";
            }

            imageLoader.displayImage(imageResource, (ImageView) v.findViewById(R.id.icon));
        } else {
            // Exercises with no technique name may carry their own picture bytes; failing that,
            // the drawable named by the exercise type's icon is used, scaled to fit.
            if (exercise.isTechniqueBytes1Avaible()) {
                Bitmap bmp = BitmapFactory.decodeByteArray(exercise.getTechniqueBytes1(), 0, exercise.getTechniqueBytes1().length);
                ((ImageView) v.findViewById(R.id.icon)).setImageBitmap(bmp);
            } else {
                ((ImageView) v.findViewById(R.id.icon)).setImageResource(
                        context.getResources().getIdentifier(
                                exercise.getType().getIcon().getIconResName(),
                                "drawable", context.getPackageName()));
                ((ImageView) v.findViewById(R.id.icon)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }
}
