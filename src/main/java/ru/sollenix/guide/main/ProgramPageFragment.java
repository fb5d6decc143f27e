/*
 * Shows the training-program catalog as an expandable list grouped by category, opens a chosen
 * program in TrainingActivity, gates locked programs behind the pro version or a rewarded video,
 * and offers rename and delete for a program through a popup and dialogs. onCreateView builds the
 * dialogs and popup and stores the root view, and onResume then rebuilds the list and re-expands
 * the remembered group. prepareListData builds headers and children, setExpandableListView
 * installs a fresh adapter and group listeners, and setListeners wires the adapter callbacks, so
 * setListeners must follow the adapter creation. The tools callback stores cur_pr_tr_id, which the
 * rename and delete actions later read.
 */
package ru.sollenix.guide.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.guide.util.SettingService;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.customview.itemadapter.ProgramExpandableListAdapter;
import ru.sollenix.gymapplib.customview.itemadapter.item.ItemClickEventsProvider;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.program.UnlockedProgram;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.UnlockProgramView;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.MockProgramToTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;
import ru.sollenix.gymapplib.training.TrainingActivity;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.QuickActionFactory;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;
import ru.sollenix.gymguide.R;

public class ProgramPageFragment extends Fragment {

    /**
     * Action ids given to the popup items in createTrainingTools and matched in its onItemClick
     * switch, so both places must use these constants.
     */
    private static final int ID_RENAME_TRAINING = 2;
    private static final int ID_DELETE_TRAINING = 4;

    /**
     * Popup holding the rename and delete items, built once per view creation and anchored at the
     * tapped tools view.
     */
    private QuickAction trainingActionTools;

    /**
     * Static, so the last expanded group survives fragment recreation such as rotation and is
     * shared by every instance in the process; -1 means nothing is expanded.
     */
    private static int groupPosition = -1;
    private ExpandableListView expListView;
    private ProgramExpandableListAdapter listAdapter;
    private EditDialog createInputTextDialog;
    private EditDialog renameTrainingDialog;
    private MaterialDialog deleteTrainingDialog;

    /**
     * Id of the program whose tools icon was tapped last; it stays 0 until the first tap, and the
     * rename and delete handlers act on whatever it holds when they run.
     */
    private long cur_pr_tr_id;
    /**
     * Root view kept for setExpandableListView, so the list can only be rebuilt after onCreateView
     * has run, which onResume satisfies.
     */
    private View view;

    private String TAG = getClass().getName();

    public static ProgramPageFragment newInstance() {
        return new ProgramPageFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the layout root's own layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.program_fragment, null);

        // Dialogs and the popup need the activity and resources, so they are built here and
        // rebuilt with every new view.
        createCreateTrDialog();
        createDeletionDialog();
        createRenameTrDialog();
        createTrainingTools();

        this.view = view;

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Each refresh installs a new adapter with every group collapsed, so the group remembered
        // in groupPosition is expanded again afterwards.
        refreshPrograms();

        if(groupPosition!=-1)
            expListView.expandGroup(groupPosition);
    }


    private void createRenameTrDialog() {
        String title = getResources().getString(R.string.rename_routine);
        String positive = getResources().getString(R.string.rename_1);
        String negative = getResources().getString(R.string.cancel_1);

        DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String string) {

                // The current name is read first so an unchanged name skips the database write and
                // the sync, though the toast and cancel still run.
                Program cur_training_day = ((DBHelper.getInstance(AndroidApplication.getAppContext())).READ).getProgramById(cur_pr_tr_id);
                if (string != null && !string.equals(cur_training_day.getLocalisedName())) {
                    ((DBHelper.getInstance(AndroidApplication.getAppContext())).WRITE).renameProgram(cur_pr_tr_id, string);
                    AndroidApplication.getInstance().delayedSync();
                    refreshPrograms();
                }
                Toast.makeText(getActivity(), R.string.training_is_successfully_renamed, Toast.LENGTH_SHORT).show();
                renameTrainingDialog.cancel();
            }

            @Override
            public void onNegativeClick() {
                renameTrainingDialog.cancel();
            }
        };

        // Here TrainingExistValidator wraps EmptyStringValidator, the reverse of the nesting used
        // in createCreateTrDialog.
        EmptyStringValidator emptyStringValidator = new EmptyStringValidator();
        TrainingExistValidator validator = new TrainingExistValidator(emptyStringValidator);
        renameTrainingDialog = DialogProvider.createInputTextDialog(getActivity(), title, positive, negative, validator, listener);
    }

    private void createDeletionDialog() {
        String title = getResources().getString(R.string.delete_program);
        String negative = getResources().getString(R.string.cancel_1);
        String positive = getResources().getString(R.string.delete_2);

        // The message is null here and is filled with the program name through setMessage just
        // before the dialog is shown.
        deleteTrainingDialog = DialogProvider.createSimpleDialog(getActivity(), title, null, positive, negative, new DialogProvider.SimpleDialogClickListener() {
            @Override
            public void onPositiveClick() {
                ((DBHelper.getInstance(AndroidApplication.getAppContext())).WRITE).removeProgram(cur_pr_tr_id);
                // The deletion is written first, then a sync is scheduled and the list rebuilt,
                // and the first group is expanded after the rebuild because the new adapter starts
                // collapsed.
                AndroidApplication.getInstance().delayedSync();
                refreshPrograms();
                Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                expListView.expandGroup(0);
            }

            @Override
            public void onNegativeClick() {
                deleteTrainingDialog.cancel();
            }
        });

    }




    /**
     * Single entry point for rebuilding the list, used after create, rename and delete as well as
     * on resume.
     */
    private void refreshPrograms() {
        prepareListData();



    }


    /**
     * Builds one header per ProgramCategory, in enum order, and its child programs from the
     * catalog. The header is the type-1 tag whose id equals the category's first tag id; a
     * category with no such tag is left out. For example, category tags [5, 7] with links 5→10,
     * 7→11 and 9→12 give ids [10, 11], so the children are programs 10 and 11 in catalog order.
     */
    private void prepareListData() {
        Log.d("ROTATE_PROBLEM", "prepareListData");
        List<MockProgramTag> listDataHeader = new ArrayList<MockProgramTag>();
        HashMap<MockProgramTag, List<?>> listDataChild = new HashMap<MockProgramTag, List<?>>();

        for (ProgramCategory programCategory : ProgramCategory.values()) {
            for (MockProgramTag tag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramTagList()) {
                if (tag.getTypeId() == 1 && tag.getId().equals(programCategory.getProgramTagIds().get(0))) {
                    // Adding header and its child data
                    listDataHeader.add(tag);
                    List<Long> mockProgramToTagsIds = new ArrayList<>();

                    // Program ids are gathered from every tag of the category, not only the header
                    // tag, so one header can list programs from several tags.
                    for (Long tagId : programCategory.getProgramTagIds()) {
                        for (MockProgramToTag catalogProgramToTag : CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramToTagList()) {
                            // The compare is numeric, on the int value of the link's tag id
                            // against the long value, rather than through equals on boxed objects.
                            if (catalogProgramToTag.getTagId().intValue() == tagId.longValue()) {
                                mockProgramToTagsIds.add(catalogProgramToTag.getProgramId());
                            }
                        }
                    }

                    List<MockProgram> catalogProgramsChilds = new ArrayList<>();
                    for (MockProgram program : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramList()) {
                        // A program linked to two of the category's tags appears twice in the id
                        // list, but the contains check still adds it only once.
                        if (mockProgramToTagsIds.contains(program.getId())) {
                            catalogProgramsChilds.add(program);
                        }
                    }
                    listDataChild.put(tag, catalogProgramsChilds);
                }
            }
        }

        // The adapter must exist before setListeners attaches callbacks to it.
        setExpandableListView(listDataHeader, listDataChild);
        setListeners();
    }


    /**
     * Converts dp to pixels by the display density and truncates; at density 2.0, 50 dp gives 100
     * px, and at 1.5, 10 dp gives 15 px.
     */
    private int getPixelsFromDips(int dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale);
    }

    public void setExpandableListView(List<MockProgramTag> listDataHeader, HashMap<MockProgramTag, List<?>> listDataChild) {
        // The list is looked up on the stored root view, and a new adapter replaces the old one on
        // every refresh.
        this.expListView = (ExpandableListView) view.findViewById(R.id.program_s_list);

        // The provider lets the adapter install its own long-click and child-click listeners on
        // this list.
        this.listAdapter = new ProgramExpandableListAdapter(getActivity(), listDataHeader, listDataChild, new ItemClickEventsProvider() {
            @Override
            public void setAdapterViewLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
                expListView.setOnItemLongClickListener(longClickListener);
            }

            @Override
            public void setExpandableChildClickListener(ExpandableListView.OnChildClickListener childClickListener) {
                expListView.setOnChildClickListener(childClickListener);
            }
        });


        // Place the group indicator at the right edge of the screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Bounds use the full display width rather than the list's width: at 1080 px and density
        // 3, the indicator spans 930 to 1050 px.
        int width = displaymetrics.widthPixels;
        // setIndicatorBoundsRelative, which follows the layout direction, exists only from API 18,
        // so older devices fall back to absolute bounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expListView.setIndicatorBounds(width - getPixelsFromDips(50), width - getPixelsFromDips(10));
        } else {
            expListView.setIndicatorBoundsRelative(width - getPixelsFromDips(50), width - getPixelsFromDips(10));
        }

        expListView.setAdapter(listAdapter);

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int i) {
                // Only the most recently expanded group is tracked, and this value is what
                // onResume re-expands.
                groupPosition = i;
            }
        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int i) {
                // Collapsing any group clears the tracked position, even if another group is still
                // expanded.
                groupPosition = -1;
            }
        });
    }


    private void setListeners() {


        // Decides what a child tap does: when the program is blocked and the app is not pro, a
        // MockProgram either opens if already unlocked in settings or shows the unlock dialog,
        // while any other child type sends the user to the pro market page; otherwise the program
        // opens directly.
        listAdapter.setChildInfoReturnCallback(new ProgramExpandableListAdapter.ChildInfoReturnCallback() {
            @Override
            public void callIntent(final List<?> programList, final Object childProgram, final int groupPosition, final int childPosition, boolean isBlocked, String tagName, boolean isSimple) {
                //переход к тренировке

                boolean isPro = AndroidApplication.getInstance().isProVersion();

                // Если программа заблокирована и нет ПРО - показываем video, разблокируем эту программу
                if (isBlocked && !isPro) {

                    // The cast requires this fragment to be hosted by MainActivity.
                    MainActivity activity = (MainActivity) getActivity();
                    // The rewarded ad is loaded before the dialog so it can be ready if the user
                    // picks the unlock button.
                    activity.loadRewardedVideoAd();

                    if (childProgram instanceof MockProgram) {

                        // Если программа разблокирована
                        if (SettingService.getInstance().isProgramUnlockedById(((MockProgram) childProgram).getId())) {
                            openProgram(groupPosition, childPosition);
                        }
                        // Если не разблокирована -> показваем диалог с выбором продолжить или открыть видео для разуба
                        else {
                            View view = UnlockProgramView.UnlockProgramView(getActivity(), childProgram);

                            // By the callbacks below, the positive button opens the market page
                            // and the negative button starts the unlock video.
                            MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                                    .customView(view, false)
                                    .positiveText(R.string.go)
                                    .negativeText(R.string.unlock)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        // The list positions and the catalog id are passed on so
                                        // the program can be located after the video.
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Запуск видео для разблокировки
                                            openProgramLite(groupPosition, childPosition, ((MockProgram) childProgram).getId());
                                            dialog.dismiss();
                                        }
                                    })
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        // The app flag isGymGuide picks which market page opens,
                                        // the same choice made for non-MockProgram children.
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // ссылка на страничку покупки
                                            if (AndroidApplication.getInstance().isGymGuide()) {
                                                new GuideProMarketPage().open(getActivity());
                                            } else {
                                                new AppProMarketPage().open(getActivity());
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // переход на покупку премиума
                        if (AndroidApplication.getInstance().isGymGuide()) {
                            new GuideProMarketPage().open(getActivity());
                        } else {
                            new AppProMarketPage().open(getActivity());
                        }
                    }
                } else {
                    // Reached when the program is not blocked or the app is pro.
                    openProgram(groupPosition, childPosition);
                }

            }
        });

        // The adapter passes a map whose "tools_view" entry must be a View and whose "program_day"
        // entry must be a Program, or the casts fail. The id is stored before the user can pick a
        // popup item, so the action works on this program.
        listAdapter.setToolsClickListener(new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> objectMap) {
                View view = (View) objectMap.get("tools_view");
                Program program_day = (Program) objectMap.get("program_day");
                trainingActionTools.show(view);
                cur_pr_tr_id = program_day.getId();
            }
        });
    }

    /**
     * Positions, not ids, are passed, so TrainingActivity must resolve them against the same group
     * and child ordering this list uses.
     */
    public void openProgram(int groupPosition, int childPosition) {
        Intent intent = new Intent(getActivity(), TrainingActivity.class);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);

        startActivity(intent);

        // When the host activity was started with requestCode 10, it finishes after launching the
        // training so that back leaves the training screen rather than returning here.
        if (getActivity().getIntent().hasExtra("requestCode") &&
                getActivity().getIntent().getExtras().getInt("requestCode") == 10) {
            getActivity().getIntent().getExtras().clear();
            getActivity().finish();
        }
    }

    // Запуск видео для разблокирования
    private void openProgramLite(int groupPosition, int childPosition, Long id) {
        android.util.Log.d(TAG, "openProgramLite: groutp "+groupPosition+" child "+childPosition+" id "+id);
        // MainActivity receives both the positions that openProgram needs and the catalog id of
        // the program to unlock.
        UnlockedProgram requestProgram = new UnlockedProgram(groupPosition, childPosition, id);

        MainActivity activity = (MainActivity) getActivity();
        activity.showRewardedVideo(requestProgram);

    }


    private void createTrainingTools() {
        ActionItem renameTraining = new ActionItem(ID_RENAME_TRAINING, getResources().getString(R.string.rename));
        ActionItem deleteTraining = new ActionItem(ID_DELETE_TRAINING, getResources().getString(R.string.delete_1));

        // Both items are added to the popup returned for this activity, and their ids drive the
        // switch below.
        trainingActionTools = QuickActionFactory.getInstance(getActivity());
        trainingActionTools.addActionItem(renameTraining);
        trainingActionTools.addActionItem(deleteTraining);

        trainingActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Any other action id is ignored.
                switch (actionId) {
                    case ID_RENAME_TRAINING:
                        // The dialog is prefilled with the program's current localised name and is
                        // given the input method manager along with it.
                        Program cur_training_day = (DBHelper.getInstance(AndroidApplication.getAppContext())).READ.getProgramById(cur_pr_tr_id);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        renameTrainingDialog.show(cur_training_day.getLocalisedName(), imm);

                        break;
                    case ID_DELETE_TRAINING:
                        // The format string takes the program name as its single argument; the
                        // SuppressLint annotation silences lint's format check on it.
                        String tr_name = (DBHelper.getInstance(AndroidApplication.getAppContext())).READ.getProgramById(cur_pr_tr_id).getLocalisedName();
                        deleteTrainingDialog.setMessage(String.format(getResources().
                                getString(R.string.are_you_sure_you_want_to_delete_training_program), tr_name));
                        deleteTrainingDialog.show();

                        break;
                }
            }
        });
    }

    /**
     * Builds the create dialog, which writes a new program with the entered name, schedules a
     * sync, rebuilds the list and then expands the first group, which has to happen after the
     * rebuild because the new adapter starts collapsed.
     */
    private void createCreateTrDialog() {
        String title = getResources().getString(R.string.create_new_routine);
        String positive = getResources().getString(R.string.create);
        String negative = getResources().getString(R.string.cancel_1);

        DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String string) {
                ((DBHelper.getInstance(AndroidApplication.getAppContext())).WRITE).createProgram(string);
                AndroidApplication.getInstance().delayedSync();

                Toast.makeText(getActivity(), R.string.routine_successfully_created, Toast.LENGTH_SHORT).show();
                refreshPrograms();
                expListView.expandGroup(0);
                createInputTextDialog.cancel();
            }

            @Override
            public void onNegativeClick() {
                createInputTextDialog.cancel();
            }
        };

        TrainingExistValidator trainingExistValidator = new TrainingExistValidator();
        // EmptyStringValidator wraps TrainingExistValidator, so the two checks nest the other way
        // round from the rename dialog.
        EmptyStringValidator validator = new EmptyStringValidator(trainingExistValidator);
        createInputTextDialog = DialogProvider.createInputTextDialog(getActivity(), title, positive, negative, validator, listener);
    }


    /**
     * getIdentifier itself returns 0 when no resource matches, so a caller gets 0 for an unknown
     * name and -1 only when an exception is thrown, for example when getContext() returns null
     * after the fragment is detached.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return getContext().getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
