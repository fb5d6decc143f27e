/*
 * Shows one calendar day of a gym diary as a single vertical list that mixes trainings and their
 * exercise rows with sport food entries and body parameter values, all read through DBHelper for
 * the span from the local midnight of training_date to the next midnight. refresh is the hub: it
 * re-reads all four sources, reloads the four adapters, merges their row views by creation time
 * and hands them to fillLinearLayout, which fills the container on a later UI pass. Create, edit
 * and delete paths start from the adapters' click callbacks, the floating action menu or a
 * returned activity, and they end in a DBHelper.WRITE call followed by refresh, most of them also
 * scheduling a delayed sync. onCreate must run before onCreateView, because the date and the
 * dialog listeners it sets up are used there.
 */
package ru.sollenix.gymapplib.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.BodyParamDayHistoryAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.BodyParamPairHistoryAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.HistoryDayAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.HistoryDayAdapterClickListener;
import ru.sollenix.gymapplib.customview.itemadapter.SportFoodDayHistoryAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.ChooseEditBodyParamFragmentDialog;
import ru.sollenix.gymapplib.dialog.ChooseExerciseFragmentDialog;
import ru.sollenix.gymapplib.dialog.ChooseTrainingToExerciseFragmentDialog;
import ru.sollenix.gymapplib.dialog.EditBodyParamFragmentDialog;
import ru.sollenix.gymapplib.dialog.EditDialogType;
import ru.sollenix.gymapplib.dialog.EditSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.EditTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveFragmentDialog;
import ru.sollenix.gymapplib.dialog.RemoveTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.excercise.AddExerciseActivity;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.FormatUtils;
import ru.sollenix.gymapplib.utils.Log;

/**
 * Acts as the item click listener of HistoryDayAdapter. Through positiveClick it is also the
 * shared callback that the body parameter and sport food adapters call with a map holding the item
 * kind, the action and the value.
 */
public class HistoryPage extends Fragment implements HistoryDayAdapterClickListener, MapPositiveClickListener {
    /**
     * Bundle key under which onSaveInstanceState keeps isAddTrainingDialogOpen and handleBundle
     * reads it back.
     */
    private static final String ADD_MENU_STATE = "add menu state";

    /**
     * Intent extra key for the training id that addMenuTraining sends to AddExerciseActivity.
     */
    public static final String TRAINING_ID = "training_idd";
    private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("dd MMMMM yyyy");
    private final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    /**
     * Day this page shows, set from the arguments in onCreate. Only its calendar day matters,
     * since the day-span code widens it to local midnight through the next midnight; it must be
     * non-null before onCreateView or refresh run.
     */
    public Date training_date;
    private TextView tvDate;
    private TextView tvGroup;
    private HistoryDayAdapter trainingHistoryAdapter;
    private BodyParamPairHistoryAdapter bodyParamHistoryAdapter;
    private SportFoodDayHistoryAdapter sportFoodDayHistoryAdapter;
    private Menu _menu;
    private View rootView;
    private View divider;
    /**
     * Container that fillLinearLayout fills with every row view of the day, in the order refresh
     * computes.
     */
    private LinearLayout listView;
    /**
     * Captured in onAttach and used to turn the 10 dp row margins into pixels.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Used by addMenuTraining; assigned in onCreateView before handleBundle can call that method.
     */
    private DBHelper dbHelper;
    /**
     * Copied into the body parameter and sport food adapters on every refresh.
     */
    private boolean editModeEnabled = false;
    private ChooseExerciseFragmentDialog chooseExerciseFragmentDialog;
    /**
     * Saved and restored across recreation; when it is true at restore time, handleBundle reopens
     * the add flow with a new training.
     */
    boolean isAddTrainingDialogOpen = false;
    /**
     * Request code for AddExerciseActivity opened from addMenuTraining; onActivityResult refreshes
     * for it whatever the result code.
     */
    public static final int ADD_NO_PROGRAM_EXERCISE_ID = 10;
    /**
     * Request code for PickTrainingActivity; onActivityResult refreshes for it only on RESULT_OK.
     */
    public static final int ADD_PROGRAM_EXERCISE_ID = 11;

    /**
     * Dialog callbacks built once in onCreate and reused by every click handler, so each dialog
     * result ends in a database write followed by refresh.
     */
    private MapPositiveNegativeClickListener editTrainingListener;
    private MapPositiveNegativeClickListener removeTrainingSetListener;
    private MapPositiveNegativeClickListener addTrainingToExerciseListener;
    private BodyParamDayHistoryAdapter bodyParamDayHistoryAdapter;
    /**
     * Root view holding the floating action menu. It is set only by newInstance and not through
     * the arguments Bundle, so an instance the system recreates has null here and setFabListeners
     * then wires nothing.
     */
    private View fabRootView;
    /**
     * Package-visible switch set from outside; setFabListeners wires the floating menu to this
     * page only when it is true.
     */
    boolean isMain = false;

    /**
     * Puts the date into the arguments as a Serializable under training_date, which onCreate reads
     * back. The date must be non-null, because its toString is logged.
     */
    public static HistoryPage newInstance(Date date, View fabRootView) {

        HistoryPage hPage = new HistoryPage();
        Bundle args = new Bundle();
        args.putSerializable("training_date", date);
        hPage.setArguments(args);
        hPage.fabRootView = fabRootView;
        Log.d("LOG_TAG", "New Instance of history page:" + date.toString());
        return hPage;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first because handleBundle below may call addMenuTraining, which uses dbHelper.
        dbHelper = DBHelper.getInstance();
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.item_pager_history, null, false);
        // Does nothing unless isMain is already true and fabRootView was given, since it checks
        // both along with rootView.
        setFabListeners();


        listView = rootView.findViewById(R.id.list_view);
        tvGroup = rootView.findViewById(R.id.trainig_group);
        divider = rootView.findViewById(R.id.divider);

        // Runs after the views are found and before the adapters exist; if it reopens the add
        // flow, it needs only dbHelper and training_date.
        handleBundle(savedInstanceState);

        //update listview
        Calendar calendar = Calendar.getInstance();
        // Cuts training_date to 00:00:00.000 local time, then adds one calendar day to get the end
        // of the span. Adding DAY_OF_YEAR also rolls the month and year, so 31 December at 15:40
        // gives 31 December 00:00 through 1 January 00:00.
        calendar.setTime(training_date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Long startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Long endTime = calendar.getTimeInMillis();
        List<Object> trItemArrayList = formTrainingHistoryData(startTime, endTime);
        List<SportFoodValue> sportFoodData = formSportFoodData(startTime, endTime);
        ArrayList<Pair<BodyParamValue, BodyParamValue>> presetBodyParamDataPair = formPresetBodyParamData(startTime, endTime);

        ArrayList<BodyParamValue> customBodyParamData = formCustomBodyParamData(startTime, endTime);

        // Flattens the pairs back into one list and skips the null second of a trailing pair, so
        // the list holds every preset value in the order the database returned them.
        ArrayList<BodyParamValue> presetBodyParamData = new ArrayList<>();
        for (Pair<BodyParamValue, BodyParamValue> pair : presetBodyParamDataPair
                ) {
            presetBodyParamData.add(pair.first);
            if (pair.second != null) {
                presetBodyParamData.add(pair.second);
            }
        }


        // Each of these three adapters takes this fragment as its click callback; the training
        // adapter gets its listener through setClickListener instead.
        bodyParamHistoryAdapter = new BodyParamPairHistoryAdapter(this, getActivity(), presetBodyParamData, false, this);
        bodyParamDayHistoryAdapter = new BodyParamDayHistoryAdapter(getActivity(), customBodyParamData, false, this);
        sportFoodDayHistoryAdapter = new SportFoodDayHistoryAdapter(this, getActivity(), sportFoodData, false, this);
        trainingHistoryAdapter = new HistoryDayAdapter(this, getActivity(), trItemArrayList, false);
        trainingHistoryAdapter.setClickListener(this);
        // Builds the row views from the adapters and fills listView. setHasOptionsMenu lets
        // onCreateOptionsMenu add the page menu.
        refresh();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Reads the sport food entries whose time falls in the given span.
     */
    private List<SportFoodValue> formSportFoodData(Long startTime, Long endTime) {
        return DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodValuesInInterval(startTime, endTime);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken here because fillLinearLayout needs the display density, and onAttach runs before
        // onCreateView.
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Clears the container at once but adds the new views in a posted Runnable, so they are
     * attached on a later pass of the UI thread's message queue. The isAdded check skips that work
     * if the fragment has left its activity in the meantime. The views list must not change before
     * the Runnable runs.
     */
    public void fillLinearLayout(final LinearLayout linearLayout, final ArrayList<View> views) {
        linearLayout.removeAllViews();

        linearLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    for (int i = 0; i < views.size(); i++) {
                        View v = views.get(i);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (i == 0) {
                            // The first row gets 10 dp above and below, and every later row only
                            // 10 dp below, so rows are spaced evenly. At a density of 2.0, each
                            // margin is 20 px.
                            params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics));
                        } else {
                            params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics));
                        }
                        linearLayout.addView(v, params);
                        v.invalidate();
                    }
                }
            }
        });
        // Asks for a layout pass right after clearing; each posted addView triggers its own layout
        // when it runs.
        linearLayout.requestLayout();
    }

    /**
     * Reads the body parameter values for the span with the last argument true. refresh shows
     * these through bodyParamDayHistoryAdapter, kept apart from the values read with false.
     */
    private ArrayList<BodyParamValue> formCustomBodyParamData(Long startTime, Long endTime) {

        return DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamValuesByPeriod(startTime, endTime, true);
    }


    /**
     * Groups the values read with the flag false into consecutive pairs in database order. A full
     * pair is stored only when the next value arrives, and whatever is left after the loop is
     * stored last, with null as its second for an odd count. Five values a, b, c, d, e give (a,
     * b), (c, d), (e, null); four give (a, b), (c, d); none gives an empty list.
     */
    private ArrayList<Pair<BodyParamValue, BodyParamValue>> formPresetBodyParamData(Long startTime, Long endTime) {
        ArrayList<Pair<BodyParamValue, BodyParamValue>> pairs = new ArrayList<>();
        List<BodyParamValue> bodyParamValues = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamValuesByPeriod(startTime, endTime, false);
        Log.d("LOG_TAG", "BodyParamPairHistoryAdapter bodyParamValues.size: " + bodyParamValues.size() + " date: " + training_date);
        BodyParamValue first = null;
        BodyParamValue second = null;
        for (BodyParamValue bodyParamValue : bodyParamValues) {
            if (first != null && second != null) {
                pairs.add(new Pair<>(first, second));
                first = null;
                second = null;
            }
            if (first == null) {
                first = bodyParamValue;
                continue;
            }
            if (second == null) {
                second = bodyParamValue;
                continue;
            }
        }

        if (first != null) {
            pairs.add(new Pair<>(first, second));
        }
        Log.d("LOG_TAG", "BodyParamPairHistoryAdapter pairs.size: " + pairs.size() + " date: " + training_date);
        return pairs;
    }


    /**
     * Inflates the page menu, hides every item and then shows only the first item of that menu
     * resource. The disable-ads item stays hidden for the pro version. The menu is kept in _menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.buy_plus_drop_down_edit_menu, menu);

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        menu.getItem(0).setVisible(true);

        if (AndroidApplication.getInstance().isProVersion()) {
            menu.findItem(R.id.action_disable_ads).setVisible(false);
        }
        _menu = menu;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // training_date has to come from the newInstance arguments, because onCreateView and
            // refresh pass it to Calendar.setTime.
            training_date = (Date) getArguments().getSerializable("training_date");
        }
        // Handles the set dialog. The map gives an EditDialogType under type and the TrainingExSet
        // under trainingSet; NEW inserts the set and EDIT updates it, then a delayed sync is
        // scheduled and the page is redrawn.
        editTrainingListener = new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                EditDialogType type = (EditDialogType) map.get("type");
                TrainingExSet set = (TrainingExSet) map.get("trainingSet");
                switch (type) {
                    case NEW:
                        Log.d("LOG_TAG", "NEW.set: " + set);
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingExSet(set);
                        break;
                    case EDIT:
                        Log.d("LOG_TAG", "EDIT.set: " + set);
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateTrainingExSet(set);
                        break;
                }
                AndroidApplication.getInstance().delayedSync();
                refresh();
            }

            @Override
            public void negativeClick() {

            }


        };

        // Links the chosen exercise to the chosen training and passes the training's current link
        // count, read just before the insert, into the new link. With three links already present,
        // that argument is 3.
        addTrainingToExerciseListener = new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                Exercise exercise = (Exercise) map.get("exercise");
                Training training = (Training) map.get("training");
                TrainingToExercise trainingToExercise = new TrainingToExercise(null, exercise.getId(), training.getId(), DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingToExerciseCount(training.getId()), false, null, null);
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingToExercise(trainingToExercise);
                refresh();
                AndroidApplication.getInstance().delayedSync();
            }

            @Override
            public void negativeClick() {

            }
        };

        // Handles all three removal dialogs, and the map's type decides which key holds the item:
        // trainingSet for one set, TrainingToExercise for a whole exercise entry and Training for
        // a training. A sync is scheduled in each case, and refresh runs after the switch.
        removeTrainingSetListener = new MapPositiveNegativeClickListener() {
            @Override
            public void positiveClick(Map<String, Object> map) {
                RemoveTrainingSetFragmentDialog.DialogType type = (RemoveTrainingSetFragmentDialog.DialogType) map.get("type");

                switch (type) {
                    case REMOVE_TR_SET:
                        TrainingExSet set = (TrainingExSet) map.get("trainingSet");
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.deleteTrainingExSet(set);
                        AndroidApplication.getInstance().delayedSync();
                        break;
                    case REMOVE_TR_SET_LIST:
                        TrainingToExercise trainingToExercise = (TrainingToExercise) map.get("TrainingToExercise");
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeTrainingToExercise(trainingToExercise.getId());
                        AndroidApplication.getInstance().delayedSync();
                        break;
                    case REMOVE_TRAINING:
                        Training training = (Training) map.get("Training");
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeTraining(training.getId());
                        AndroidApplication.getInstance().delayedSync();
                        break;
                }
                refresh();
            }

            @Override
            public void negativeClick() {

            }
        };
    }

    /**
     * Builds the training part of the list: each training read for the span, followed by its
     * exercise links. A training with day id 0 whose create time equals that of a Training already
     * in the list is not added again. Its links go right after that earlier entry instead, through
     * the remembered index.
     */
    private List<Object> formTrainingHistoryData(Long startTime, Long endTime) {
        List<Object> list = new ArrayList<>();
        List<Training> trainingStamps = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingStampInIntervalWithTrainingSet(startTime, endTime);
        Integer noNameTrainingI = null;
        for (Training t : trainingStamps) {
            boolean needInsert = true;
            if (t.getDayId() == 0L) {
                for (Object training : list) {
                    // If several entries match, the index of the last matching one is kept.
                    if (training instanceof Training && ((Training) training).getCreateTime().longValue() == t.getCreateTime().longValue()) {
                        needInsert = false;
                        noNameTrainingI = list.indexOf(training);
                    }
                }
            }
            if (needInsert) {
                list.add(t);
                noNameTrainingI = list.indexOf(t);
            }

            // exercises of a training without routine go right after their training entry
            for (TrainingToExercise tte : t.getTrainingToExerciseList()
                    ) {

                if (noNameTrainingI != null && t.getDayId() == 0L) {
                    // Pre-increment puts the first link at header index + 1 and each following
                    // link after the one before. For a header at index 2, the links land at 3, 4
                    // and 5, pushing later items down.
                    list.add(++noNameTrainingI, tte);
                }
                else {
                    // For a routine training the header was just appended, so appending keeps its
                    // links directly after it.
                    list.add(tte);
                }
            }

        }
        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (id == R.id.action_disable_ads) {
            // For the ad item, shows the pro offer; on confirm it opens the market page for either
            // the guide or the main app variant.
            AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        new GuideProMarketPage().open(getActivity());
                    } else {
                        new AppProMarketPage().open(getActivity());
                    }
                }
            }).show(getFragmentManager(), "");
        }
        // Returns true for any item, including ids not matched above.
        return true;
    }


    /**
     * Opens AddExerciseActivity for a training. With null, it first inserts a training dated
     * training_date and titled with the without-routine string, then uses the returned id. It
     * passes the training's day id as tr_id and its id under TRAINING_ID, and it always returns
     * true.
     */
    public boolean addMenuTraining(Long trId) {
        if (trId == null) {
            trId = dbHelper.WRITE.insertTraining(0L, 0L, training_date.getTime(), getString(R.string.without_routine), 1L);
        }
        final Training training = dbHelper.READ.getTrainingById(trId);

        Intent intentOpenAddEx = new Intent(getContext(), AddExerciseActivity.class);
        intentOpenAddEx.putExtra("tr_id", training.getDayId());
        intentOpenAddEx.putExtra(TRAINING_ID, training.getId());
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intentOpenAddEx, ADD_NO_PROGRAM_EXERCISE_ID);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshed on any result code, since with a null id a training row was already written
        // before the activity opened.
        if (requestCode == ADD_NO_PROGRAM_EXERCISE_ID) {
            refresh();
        }
        if (requestCode == ADD_PROGRAM_EXERCISE_ID && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /**
     * Re-reads the whole day, reloads all four adapters and then merges their row views into one
     * list by time before filling listView. Training rows carry their create time as key and
     * exercise rows carry null. Each food and body value is inserted in front of the first keyed
     * row whose time is not before its own, or appended if there is none. With trainings at 10:00
     * and 18:00, food at 12:00 goes before the 18:00 training, after the 10:00 training's
     * exercises, and food at 20:00 goes last.
     */
    public void refresh() {
        Log.d("LOG_TAG", "HistoryPage.refresh");
        //update listview
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(training_date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Long start_time = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Long end_time = calendar.getTimeInMillis();

        List<Object> trItemArrayList = formTrainingHistoryData(start_time, end_time);
        ArrayList<BodyParamValue> customBodyParamData = formCustomBodyParamData(start_time, end_time);

        List<SportFoodValue> sportFoodValues = formSportFoodData(start_time, end_time);
        ArrayList<Pair<BodyParamValue, BodyParamValue>> presetBodyParamDataPair = formPresetBodyParamData(start_time, end_time);

        ArrayList<BodyParamValue> presetBodyParamData = new ArrayList<>();
        for (Pair<BodyParamValue, BodyParamValue> pair : presetBodyParamDataPair
                ) {
            presetBodyParamData.add(pair.first);
            if (pair.second != null) {
                presetBodyParamData.add(pair.second);
            }
        }


        // The adapters must be reloaded before getView is called below, since rows are made from
        // their contents.
        trainingHistoryAdapter.clear();
        trainingHistoryAdapter.addAll(trItemArrayList);
        trainingHistoryAdapter.notifyDataSetChanged();

        //Body params
        bodyParamHistoryAdapter.setEditModeEnabled(editModeEnabled);
        bodyParamHistoryAdapter.clear();
        bodyParamHistoryAdapter.addAll(presetBodyParamData);
        bodyParamHistoryAdapter.notifyDataSetChanged();

        //custom params
        bodyParamDayHistoryAdapter.setEditModeEnabled(editModeEnabled);
        bodyParamDayHistoryAdapter.clear();
        bodyParamDayHistoryAdapter.addAll(customBodyParamData);
        bodyParamDayHistoryAdapter.notifyDataSetChanged();

        //sport food values
        sportFoodDayHistoryAdapter.setEditModeEnabled(editModeEnabled);
        sportFoodDayHistoryAdapter.clear();
        sportFoodDayHistoryAdapter.addAll(sportFoodValues);
        sportFoodDayHistoryAdapter.notifyDataSetChanged();
        ArrayList<Pair<View, Long>> views = new ArrayList<>();

        // Relies on the adapter count equalling the size of trItemArrayList, which the clear and
        // addAll above provide.
        for (int i = 0; i < trainingHistoryAdapter.getCount(); i++) {
            Object item = trItemArrayList.get(i);
            if (item instanceof Training) {
                views.add(new Pair<>(trainingHistoryAdapter.getView(i, null, null), ((Training) item).getCreateTime()));
            } else {
                views.add(new Pair<>(trainingHistoryAdapter.getView(i, null, null), null));
            }
        }

        for (int i = 0; i < sportFoodDayHistoryAdapter.getCount(); i++) {
            SportFoodValue item = sportFoodValues.get(i);
            long time = item.getCreateDate().getTime();
            boolean inserted = false;
            for (int j = 0; j < views.size(); j++) {
                // Keys of rows inserted earlier count too, so later entries sort among them. An
                // entry whose time equals a key goes before that row.
                if (views.get(j).second != null && time <= views.get(j).second) {
                    views.add(j, new Pair<>(sportFoodDayHistoryAdapter.getView(i, null, null), time));
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                views.add(new Pair<>(sportFoodDayHistoryAdapter.getView(i, null, null), time));
            }
        }

        // Loops over the flattened list rather than the adapter count, and asks the adapter for
        // the view at the same index.
        for (int i = 0; i < presetBodyParamData.size(); i++) {
            BodyParamValue bodyParamValue = presetBodyParamData.get(i);

            long time = bodyParamValue.getCreate_date().getTime();
            boolean inserted = false;
            for (int j = 0; j < views.size(); j++) {
                if (views.get(j).second != null && time <= views.get(j).second) {
                    views.add(j, new Pair<>(bodyParamHistoryAdapter.getView(i, null, null), time));
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                views.add(new Pair<>(bodyParamHistoryAdapter.getView(i, null, null), time));
            }
        }

        for (int i = 0; i < bodyParamDayHistoryAdapter.getCount(); i++) {
            BodyParamValue bodyParamValue = customBodyParamData.get(i);

            long time = bodyParamValue.getCreate_date().getTime();
            boolean inserted = false;
            for (int j = 0; j < views.size(); j++) {
                if (views.get(j).second != null && time <= views.get(j).second) {
                    views.add(j, new Pair<>(bodyParamDayHistoryAdapter.getView(i, null, null), time));
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                views.add(new Pair<>(bodyParamDayHistoryAdapter.getView(i, null, null), time));
            }
        }

        //view update sorted by time
        ArrayList<View> sortedViews = new ArrayList<>();
        for (Pair<View, Long> pair : views
                ) {
            sortedViews.add(pair.first);
        }
        // Only the views are passed on, in the order built above.
        fillLinearLayout(listView, sortedViews);

    }

    /**
     * Wires the page's scroll and the shared floating action menu buttons, but only when isMain is
     * true and both rootView and fabRootView exist. Each button closes the menu first. The add
     * actions then open a dialog or activity whose result writes to the database and calls
     * refresh.
     */
    public void setFabListeners() {
        if (isMain && rootView != null && fabRootView != null) {
            final FloatingActionMenu fabMenu = fabRootView.findViewById(R.id.menu);

            NestedScrollView scrollView = rootView.findViewById(R.id.main_scroll);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // A growing scrollY means scrolling down, which hides the menu button.
                    // Scrolling up shows it, and an unchanged offset leaves it as it is.
                    if (oldScrollY - scrollY < 0) {
                        fabMenu.hideMenuButton(true);
                    }
                    if (oldScrollY - scrollY > 0) {
                        fabMenu.showMenuButton(true);
                    }
                }
            });

            rootView.findViewById(R.id.main_scroll).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the scroll view still handle the touch after the menu
                    // closes.
                    if (fabMenu.isShown()) {
                        fabMenu.close(true);
                    }
                    return false;
                }
            });

            fabRootView.findViewById(R.id.add_no_program_training_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fabMenu.close(true);
                            // Null makes addMenuTraining create a new training without routine
                            // first.
                            addMenuTraining(null);
                        }
                    });

            fabRootView.findViewById(R.id.add_food_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fabMenu.close(true);

                            // Uses the sport food with master id 1 and builds two values starting
                            // at 0.0. Each value's measure is set to numeric and given the food's
                            // wheel step and maximum.
                            SportFood sportFood = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1L);
                            List<ValueData> values = new ArrayList<>();
                            Measure firstValueMeasure = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasureById(sportFood.getFirstValueMeasureId());
                            firstValueMeasure.setType(MeasureType.Numeric);
                            firstValueMeasure.setStep(sportFood.getFirstValueWheelStep());
                            firstValueMeasure.setMax(sportFood.getFirstValueMaxWheelValue());

                            values.add(new ValueData(0.0, SportFoodMapping.valueOf(sportFood.getFirstValuePresetName()), firstValueMeasure));
                            Measure secondValueMeasure = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMeasureById(sportFood.getSecondValueMeasureId());
                            secondValueMeasure.setType(MeasureType.Numeric);
                            secondValueMeasure.setStep(sportFood.getSecondValueWheelStep());
                            secondValueMeasure.setMax(sportFood.getSecondValueMaxWheelValue());

                            values.add(new ValueData(0.0, SportFoodMapping.valueOf(sportFood.getSecondValuePresetName()), secondValueMeasure));

                            // Only the hour and minute are zeroed, so seconds and milliseconds
                            // keep those of training_date; the same holds for the two buttons
                            // below.
                            Calendar date = Calendar.getInstance();
                            date.setTime(training_date);
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                            SportFoodValue value = new SportFoodValue(null, values, null, sportFood.getId(), date.getTime());
                            boolean isCallHistoryPage = false;
                            // The new value is inserted only on confirm, and then the page is
                            // redrawn.
                            EditSportFoodFragmentDialog.newCreateInstance(new MapPositiveClickListener() {
                                @Override
                                public void positiveClick(Map<String, Object> map) {
                                    SportFoodValue value = (SportFoodValue) map.get("value");
                                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertSportFoodValue(value);
                                    refresh();
                                }
                            }, sportFood, value, isCallHistoryPage).show(getFragmentManager(), "");

                        }
                    });

            fabRootView.findViewById(R.id.add_measure_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            fabMenu.close(true);
                            Calendar date = Calendar.getInstance();
                            date.setTime(training_date);
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                            ChooseEditBodyParamFragmentDialog.newInstance(new MapPositiveNegativeClickListener() {
                                @Override
                                public void positiveClick(Map<String, Object> map) {
                                    Log.d("LOG_TAG", "positiveClick: " + map.toString());

                                    BodyParamValue value = (BodyParamValue) map.get("value");
                                    // Writes through replace rather than insert, keyed by the
                                    // value's own id, then redraws and schedules a sync.
                                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceBodyParamValue(value.getId(), value.getBody_param_id(), value.getCreate_date().getTime(),
                                            value.getValue(), 0L, 0L, null);
                                    refresh();
                                    AndroidApplication.getInstance().delayedSync();
                                }

                                @Override
                                public void negativeClick() {
                                }
                            }, date.getTime()).show(getFragmentManager(), "");


                        }
                    });

            fabRootView.findViewById(R.id.add_training_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fabMenu.close(true);

                            Calendar date = Calendar.getInstance();
                            date.setTime(training_date);
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                            // The picked day goes as milliseconds under training_date;
                            // onActivityResult redraws only when the activity returns RESULT_OK.
                            Intent intent = new Intent(getContext(), PickTrainingActivity.class);
                            intent.putExtra("training_date", date.getTimeInMillis());
                            startActivityForResult(intent, ADD_PROGRAM_EXERCISE_ID);
                        }
                    });

        }
    }

    @Override
    public void clickAddTrainingSet(Long training_to_exercise) {
        // The dialog's result comes back through editTrainingListener.
        EditTrainingSetFragmentDialog.newInstance(editTrainingListener).showAddTrSet(getFragmentManager(), getActivity(), training_to_exercise);
    }

    @Override
    public void clickRemoveTrainingSet(Long training_set) {
        // Loads the set by id before opening the dialog; removeTrainingSetListener receives the
        // dialog's result.
        RemoveTrainingSetFragmentDialog.newInstance(removeTrainingSetListener).showRemoveTrSet(getFragmentManager(), getActivity(), DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingExSetById(training_set));
        Log.d("LOG_TAG", "clickRemoveTrainingSet.training_set: " + training_set);
    }

    @Override
    public void clickEditTrainingSet(Long training_set) {
        Log.d("LOG_TAG", "clickEditTrainingSet.training_set: " + training_set);
        EditTrainingSetFragmentDialog.newInstance(editTrainingListener).showEditTrSet(getFragmentManager(), getActivity(), DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingExSetById(training_set));
    }

    @Override
    public void clickEditTteComment(Long training_to_ex_id, String text) {
        Log.d("LOG_TAG", "clickEditTteComment.training_to_ex_id: " + training_to_ex_id + " text: " + text);
        // Saves the comment at once, without a dialog, then redraws and schedules a sync.
        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateTrainingToExerciseComment(training_to_ex_id, text);
        refresh();
        AndroidApplication.getInstance().delayedSync();
    }

    @Override
    public void clickRemoveTrainingSetListFromStamp(Long tte_id) {
        // Confirming goes through removeTrainingSetListener.
        RemoveTrainingSetFragmentDialog.newInstance(removeTrainingSetListener).showRemoveTrSetList(getFragmentManager(), getActivity(), tte_id);
    }

    // item_type: 0 - body param, 1 - sport food; type: 1 - edit, 2 - remove
    @Override
    public void positiveClick(Map<String, Object> map) {
        // Both item_type and type are unboxed into a switch, so both must be present in the map.
        // Other values match no case and do nothing.
        Integer item_type = (Integer) map.get("item_type");

        switch (item_type) {
            case 0:
                Integer type = (Integer) map.get("type");
                final BodyParamValue body_param_value = (BodyParamValue) map.get("body_param_value");

                // Loaded before the action switch because the edit dialog needs the parameter
                // definition.
                BodyParam bodyParam = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamById(body_param_value.getBody_param_id());
                switch (type) {
                    case 1:
                        Log.d("LOG_TAG", "Const.EDIT: " + body_param_value);
                        boolean isCallHistoryPage = false;
                        EditBodyParamFragmentDialog.newEditInstance(new MapPositiveNegativeClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                BodyParamValue bodyParamValue = (BodyParamValue) map.get("value");
                                Log.d("LOG_TAG", "Const.EDIT.positiveClick: " + bodyParamValue);
                                // Updates by the value's id with its current time and number, then
                                // redraws and schedules a sync.
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateBodyParamValue(bodyParamValue.getId(), null, bodyParamValue.getCreate_date().getTime(),
                                        bodyParamValue.getValue(), 0L, null);
                                refresh();
                                AndroidApplication.getInstance().delayedSync();
                            }

                            @Override
                            public void negativeClick() {

                            }
                        }, bodyParam, body_param_value, isCallHistoryPage).show(getFragmentManager(), "");
                        break;
                    case 2:
                        Log.d("LOG_TAG", "Const.REMOVE: " + body_param_value);
                        // The record's value is formatted into the confirmation text with
                        // String.valueOf.
                        String message = String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_record), String.valueOf(body_param_value.getValue()));
                        RemoveFragmentDialog.newInstance(new MapPositiveNegativeClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeBodyParamValue(body_param_value.getId());
                                refresh();
                                AndroidApplication.getInstance().delayedSync();
                            }

                            @Override
                            public void negativeClick() {
                            }
                        }, getResources().getString(R.string.delete_value), message).show(getFragmentManager(), "");
                        break;
                }
                break;
            case 1:
                type = (Integer) map.get("type");

                final SportFoodValue value = (SportFoodValue) map.get("value");
                Log.d("LOG_TAG", "Const.SPORT_FOOD_TYPE: " + value);

                // The food definition is the one with master id 1, as in the add-food button.
                SportFood sportFood = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1L);
                switch (type) {
                    case 1:
                        boolean isCallHistoryPage = false;
                        EditSportFoodFragmentDialog.newEditInstance(new MapPositiveClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                SportFoodValue ret_value = (SportFoodValue) map.get("value");
                                // The update time is set to 0 on the returned value before it is
                                // stored.
                                ret_value.setUpdateTime(0L);
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateSportFoodValue(ret_value);
                                refresh();
                            }
                        }, sportFood, value, isCallHistoryPage).show(getFragmentManager(), "");
                        break;
                    case 2:
                        // The confirmation text lists the entry's values as formatted by
                        // FormatUtils.
                        String message = String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_record_1), FormatUtils.getPrettyValues(value.getValues()));
                        RemoveFragmentDialog.newInstance(new MapPositiveNegativeClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> map) {
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeSportFoodValue(value.getId());
                                refresh();
                            }

                            @Override
                            public void negativeClick() {
                            }
                        }, getResources().getString(R.string.delete_value), message).show(getFragmentManager(), "");
                        break;
                }
                break;
        }
    }

    @Override
    public void clickAddTrainingToExercises(Long training_id) {
        final Training trainingById = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingById(training_id);

        if (trainingById.getDayId() == 0L && !trainingById.getCatalogProgram()) {
            addMenuTraining(training_id);
        }
        else {
            ChooseTrainingToExerciseFragmentDialog.newInstance(this, addTrainingToExerciseListener).show(getFragmentManager(), trainingById);
        }

    }



    @Override
    public void clickDeleteTraining(Long training_id) {
        // Confirming goes through removeTrainingSetListener.
        RemoveTrainingSetFragmentDialog.newInstance(removeTrainingSetListener).showRemoveTraining(getFragmentManager(), getActivity(), training_id);
    }



    @Override
    public void onPause() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the state may
        // already be saved.
        if (chooseExerciseFragmentDialog != null) {
            chooseExerciseFragmentDialog.dismissAllowingStateLoss();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored in the same Bundle as the fragment's own state; handleBundle reads it back.
        outState.putBoolean(ADD_MENU_STATE, isAddTrainingDialogOpen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the flag and, if it is set, reruns addMenuTraining with null, which inserts a new
     * training and opens AddExerciseActivity again.
     */
    private void handleBundle(Bundle savedInstanceState){
        if(savedInstanceState != null){
            isAddTrainingDialogOpen = savedInstanceState.getBoolean(ADD_MENU_STATE);
        }
        if(isAddTrainingDialogOpen){
            addMenuTraining(null);
        }
    }

}
