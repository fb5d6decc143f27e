/*
 * Shows a swipeable pager of training programs with a collapsing header image and a description
 * panel of up to five tag rows for the selected page. refreshDays picks the page source: programs
 * read from the database when group is 0 and progId is negative, otherwise catalog programs
 * narrowed by category, by the requested id list and by unlock state. The position and program ids
 * come from the intent extras or, failing those, from private preferences that onSaveInstanceState
 * writes. The floating button adds a day to the current program, and the popup menu edits or
 * deletes that program. onResume rebuilds the pager and reattaches the toolbar fade listener each
 * time it runs.
 */
package ru.sollenix.gymapplib.training;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.sollenix.guide.util.SettingService;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.db.entity.program.UnlockedProgram;
import ru.sollenix.gymapplib.dialog.CreateProgramDayDialog;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.program.wizard.ui.AddProgramWizardActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.MockProgramToTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;
import ru.sollenix.gymapplib.programcatalog.ProgramUtils;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.CommonUtils;
import ru.sollenix.gymapplib.utils.EmptyStringValidator;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymapplib.utils.TrainingExistValidator;

//Менеджер тренировок. Список тренировок. 

public class TrainingActivity extends AbstractAnimateTransitionActivity {
    private FloatingActionButton fab;
    /**
     * True while pages come from the catalog list and false while they come from the database. It
     * decides which adapter getter the header and description code use, whether the options menu
     * is inflated, and what openExerciseActivity passes on.
     */
    private boolean isMock;
    /**
     * Program to open. A negative value together with group 0 selects the database source in
     * refreshDays. A positive value selects a catalog program, and 0, the preference default,
     * makes setMockList fall back to the category list.
     */
    private long progId;
    /**
     * Index into ProgramCategory.values() that setMockList uses when no specific program is found.
     */
    private int group;
    /**
     * Page index that initialRefreshExercise opens first.
     */
    private int child;
    /**
     * Optional set of program ids that filterProgramList keeps. Null disables the filtering, and
     * an empty array removes every page.
     */
    private long progIds[];
    private ImageLoader imLoader = ImageLoader.getInstance();
    private TabLayout tabBar;
    private ViewPager viewPager;
    private MaterialDialog deleteTrainingDialog;
    private EditDialog renameTrainingDialog;
    private AdsController adsController = null;
    Toolbar toolbar;
    private ImageView toolbarImage;
    /**
     * Kept in a field so setupToolbar can detach the listener from the previous resume before it
     * adds a new one.
     */
    private AppBarLayout.OnOffsetChangedListener toolbarFade;

    /**
     * Shared by all instances. onCreate reads it and then resets it to LEFT_DIRECTION, so a
     * switchStartDirection call affects only the next launch.
     */
    private static AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;
    public static final void switchStartDirection(AnimateDirection dir) {
        startDirection = dir;
    }
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Entry uses the pending direction and exit uses its opposite. Both are set before
        // super.onCreate runs.
        setStartDirection(startDirection);
        setEndDirection(startDirection.opposite());
        super.onCreate(savedInstanceState);
        switchStartDirection(AnimateDirection.LEFT_DIRECTION);
        setContentView(R.layout.training_list);
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.tabBar = (TabLayout) findViewById(R.id.tabBar);

        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        this.fab = (FloatingActionButton) findViewById(R.id.fab);
        this.adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
        fab.setColorNormal(getResources().getColor(R.color.primary_orange));
        fab.setColorPressed(getResources().getColor(R.color.dark_primary_orange));
        fab.setColorRipple(getResources().getColor(R.color.light_primary_orange));
        createRenameTrDialog();
        createDeletionDialog();

        toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        // The extras are used only when both position keys are present. A missing pr_ids then
        // gives null, which turns off the id filter, and a missing pr_id gives 0.
        if (extras != null && extras.containsKey("groupPosition") && extras.containsKey("childPosition")) {
            group = extras.getInt("groupPosition");
            child = extras.getInt("childPosition");

            progId = extras.getLong("pr_id");
            progIds = extras.getLongArray("pr_ids");
        } else {
            // Falls back to the values onSaveInstanceState stored in this activity's private
            // preferences. With nothing stored, the defaults give group 0, child 0, progId 0 and
            // an empty id list, which leads to the category branch of setMockList.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            group = preferences.getInt("groupPosition", 0);
            child = preferences.getInt("childPosition", 0);

            progId = preferences.getLong("pr_id", 0);
            try {
                String jsoned = preferences.getString("pr_ids", "[]");
                // The stored string is a bare JSON array such as [3,7]. It is wrapped as
                // {"jsoned":[3,7]} so it can be parsed through JSONObject, and each element is
                // read as a long, giving progIds {3, 7}.
                JSONObject jobject = new JSONObject("{\"jsoned\":" + jsoned + "}");
                JSONArray json = jobject.getJSONArray("jsoned");
                progIds = new long[json.length()];
                for (int i = 0; i < json.length(); i++) {
                    progIds[i] = json.getLong(i);
                }
            } catch (JSONException ex) {
                // A malformed stored value leaves an empty array instead of aborting onCreate.
                progIds = new long[0];
            }
        }

        // Builds the pager, and with it isMock, before the button listener and tracker are set up.
        initialRefreshExercise();
        getFab().setColorNormalResId(R.color.primary_orange);

        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateProgramDayDialog(TrainingActivity.this, new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        // Takes the program from the fragment the adapter returns for the current
                        // page and casts it to Program, so this path expects database pages.
                        ProgramItemFragment item = (ProgramItemFragment) ((ProgramPagerAdapter) TrainingActivity.this.viewPager.getAdapter()).getItem(TrainingActivity.this.viewPager.getCurrentItem());
                        Long prId = ((Program) item.getmProgram()).getId();
                        Log.d("ADD_PROGRAM_DAY_PROBLEM", "((Program) item.getmProgram()).getId():" + prId);
                        Log.d("ADD_PROGRAM_DAY_PROBLEM", "((Program) item.getmProgram()).getLocalisedName():" + ((Program) item.getmProgram()).getLocalisedName());
                        ProgramDay newProgramDay = new ProgramDay();
                        newProgramDay.setProgramId(prId);
                        newProgramDay.setName(map.get("name").toString());
                        newProgramDay.setDescription(map.get("description").toString());
                        // The new day's sort id is the current day count of the program, which
                        // places it after the existing days. For example, with 3 days it gets sort
                        // id 3.
                        newProgramDay.setSortId((long) DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayCount(prId));

                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceProgramDay(newProgramDay);
                        // Rebuilds the pager on the same page so the new day appears.
                        TrainingActivity.this.refreshDays(TrainingActivity.this.viewPager.getCurrentItem());
                    }
                }).show();
            } 
        });

        AndroidApplication application = (AndroidApplication) getApplication();
        // Tracker that onResume uses to send a screen view.
        mTracker = application.getDefaultTracker();
    }
    /**
     * Shows a dark gray placeholder with a 2 second fade first. It then replaces it with the
     * catalog photo, the program's stored bytes, or the default training drawable, in that order
     * of preference.
     */
    private void setImage(boolean isMock){
        Program program =null;
        String childImageUrl =null;
        if(isMock) {
             childImageUrl = ((ProgramPagerAdapter) this.viewPager.getAdapter()).getMockProgramByPosition(TrainingActivity.this.viewPager.getCurrentItem()).getPhoto();
        }else{
             program = ((ProgramPagerAdapter) this.viewPager.getAdapter()).getProgramByPosition(TrainingActivity.this.viewPager.getCurrentItem());
        }
        toolbarImage = (ImageView) findViewById(R.id.htab_header);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(2000))
                .build();
        imLoader.displayImage("drawable://" + String.valueOf(R.color.dark_gray), toolbarImage, defaultOptions);

        if(childImageUrl!=null) {
            // Keeps the file name between the last slash and the last dot. For example,
            // "img/press.jpg" gives "press", which is looked up as the drawable "ipress".
            String name = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));

            // getIdentifier yields 0 when no such drawable exists, and that id is passed to the
            // loader as is.
            int imageRes = getResourceId("i" + name, "drawable", getPackageName());
            imLoader.displayImage("drawable://" + String.valueOf(imageRes), toolbarImage, defaultOptions);
        }else if(program!=null && program.isPhotoBytesAvailable()){
            byte[] photoBytes = program.getPhotoBytes();
            // The stored bytes are decoded on the calling thread and set directly, without the
            // fade.
            Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes,0,photoBytes.length);
            toolbarImage.setImageBitmap(bmp);
        }else{
            imLoader.displayImage("drawable://" + String.valueOf(R.drawable.ic_default_training), toolbarImage, defaultOptions);
        }
    }
    /**
     * Puts the gray placeholder back. It is called when a tab loses selection.
     */
    private void delImage(){
        ImageView im = (ImageView) findViewById(R.id.htab_header);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(2000))
                .build();
        imLoader.displayImage("drawable://" + String.valueOf(R.color.dark_gray), im, defaultOptions);
    }
    /**
     * Returns -1 only if the lookup throws. An unknown name returns 0 from getIdentifier.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName)
    {
        try {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * ДОбавляет описание программы
     */
    private void setDescriptionInToolbar(){
        if(isMock) {
            // Catalog branch: the program is looked up again by the page's id, and its days are
            // then collected from the catalog's day list.
            Long programId = ((ProgramPagerAdapter) this.viewPager.getAdapter()).getMockProgramByPosition(TrainingActivity.this.viewPager.getCurrentItem()).getId();
            MockProgram mProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(programId);
            LinearLayout desc_linear = (LinearLayout) findViewById(R.id.descLinear);
            List<MockProgramDay> days = new ArrayList<>();
            for (MockProgramDay programDay : CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayList()) {
                if (programDay.getProgramId().longValue() == mProgram.getId().longValue()) {
                    days.add(programDay);
                }

            }
            MockProgramObject mockProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();
            //Фильтруем по программе.
            List<MockProgramToTag> mockProgramToTagList = new ArrayList<MockProgramToTag>();
            for (MockProgramToTag mockProgramToTag : mockProgramObject.getMockProgramToTagList()) {
                // Tag links are matched against the program id of the first collected day, so the
                // program must have at least one day here.
                if (mockProgramToTag.getProgramId().longValue() == days.get(0).getProgramId().longValue()) {
                    mockProgramToTagList.add(mockProgramToTag);
                }
            }


            // Keyed by the display order from getTypeNameIdOrder, so rows come out in that order.
            // A later tag with the same order key replaces an earlier one, and only tags with a
            // type id above 1 qualify.
            TreeMap<Integer, MockProgramTag> mockProgramTagMap = new TreeMap<Integer, MockProgramTag>();
            for (MockProgramToTag mockProgramToTag : mockProgramToTagList) {
                for (MockProgramTag tag : mockProgramObject.getMockProgramTagList()) {
                    //Оставляем теги, совпадающие по Id, с типом больше 1
                    if (tag.getId().longValue() == mockProgramToTag.getTagId().longValue() & tag.getTypeId() > 1) {
                        mockProgramTagMap.put(ProgramUtils.getTypeNameIdOrder(tag.getTypeId()), tag);
                    }
                }
            }
            // All five rows are made visible and emptied first, which undoes the hiding done for
            // the previous tab.
            for (int i = 0; i < 5; i++) {
                LinearLayout l = (LinearLayout) desc_linear.getChildAt(i);
                l.setVisibility(View.VISIBLE);
                ((TextView) l.getChildAt(0)).setText("");
                ((TextView) l.getChildAt(1)).setText("");
            }

            int i = 0;
            // Row i receives the i-th tag's type name and tag name. For example, two tags fill
            // rows 0 and 1, and the next loop hides rows 2 to 4; the panel holds at most five
            // rows.
            for (Map.Entry<Integer, MockProgramTag> o : mockProgramTagMap.entrySet()) {
                MockProgramTag programTag = o.getValue();
                String typeName = getResources().getString(ProgramUtils.toPrettyTypeNameId(programTag.getTypeId()));
                String tagName = getResources().getString(ProgramUtils.toPrettyTagNameId(programTag.getId().intValue()));
                LinearLayout l = (LinearLayout) desc_linear.getChildAt(i);
                ((TextView) l.getChildAt(0)).setText(typeName);
                ((TextView) l.getChildAt(1)).setText(tagName);
                i++;
            }
            for (; i < 5; i++) {
                LinearLayout l = (LinearLayout) desc_linear.getChildAt(i);
                l.setVisibility(View.GONE);
            }
        }else {
            Program program = ((ProgramPagerAdapter) this.viewPager.getAdapter()).getProgramByPosition(TrainingActivity.this.viewPager.getCurrentItem());
            LinearLayout desc_linear = (LinearLayout) findViewById(R.id.descLinear);
            // Database branch reads the program's tag table. When the table is null, all five rows
            // stay visible and empty.
            TagTable t = program.getTagTable();

            for (int i = 0; i < 5; i++) {
                LinearLayout l = (LinearLayout) desc_linear.getChildAt(i);
                l.setVisibility(View.VISIBLE);
                ((TextView) l.getChildAt(0)).setText("");
                ((TextView) l.getChildAt(1)).setText("");
            }

            //Заполняем только если табитца тегов существует.
            if (t != null) {

                // Insertion order fixes the rows as goal, level, workout type, days per week and
                // gender, and null tags are skipped. For example, with level and gender missing,
                // rows 0 to 2 are filled and rows 3 and 4 are hidden.
                LinkedHashMap<String, String> descriptionRows = new LinkedHashMap<>();
                if (t.getMainGoalTag() != null) descriptionRows.put(getString(R.string.main_goal), getString(t.getMainGoalTag().getStringResId()));
                if (t.getTrainingLevel() != null) descriptionRows.put(getString(R.string.training_level), getString(t.getTrainingLevel().getStringResId()));
                if (t.getWorkoutType() != null) descriptionRows.put(getString(R.string.workout_type), getString(t.getWorkoutType().getStringResId()));
                if (t.getDaysPerWeek() != null) descriptionRows.put(getString(R.string.days_per_week), getString(t.getDaysPerWeek().getStringResId()));
                if (t.getTargetGender() != null) descriptionRows.put(getString(R.string.target_gender), getString(t.getTargetGender().getStringResId()));
                //Заполняем строки описания из descriptionRows
                int i = 0;
                for (Map.Entry<String,String> o : descriptionRows.entrySet()) {
                    LinearLayout l = (LinearLayout) desc_linear.getChildAt(i);
                    ((TextView) l.getChildAt(0)).setText(o.getKey());
                    ((TextView) l.getChildAt(1)).setText(o.getValue());
                    i++;
                }
                for (; i < 5; i++) {
                    LinearLayout l = (LinearLayout) desc_linear.getChildAt(i);
                    l.setVisibility(View.GONE);
                }

            }
        }


    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the fields before super. This runs after onCreate has already built the pager
        // from extras or preferences, and onResume then rebuilds it with these values.
        group = savedInstanceState.getInt("group");
        child = savedInstanceState.getInt("child");
        isMock = savedInstanceState.getBoolean("isMock");
        progId = savedInstanceState.getLong("pr_id");
        progIds = savedInstanceState.getLongArray("pr_ids");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("group", group);
        outState.putInt("child", child);
        outState.putBoolean("isMock", isMock);
        outState.putLong("pr_id", progId);
        outState.putLongArray("pr_ids", this.progIds);
        super.onSaveInstanceState(outState);

        // Also copies the state into private preferences under the keys that onCreate's fallback
        // reads, so a later launch without position extras reopens the same place.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("groupPosition", group);
        editor.putInt("childPosition", child);
        editor.putBoolean("isMock", isMock);
        editor.putLong("pr_id", progId);
        // pr_ids is written only when non-null, so a null list leaves the earlier stored string in
        // place.
        if (this.progIds != null) {
            JSONArray json = new JSONArray();
            for (long id : this.progIds) {
                json.put(id);
            }
            editor.putString("pr_ids", json.toString());
        }
        // commit writes the preferences synchronously before returning.
        editor.commit();
    }

    private void initialRefreshExercise() {
        // Opens at child, the page index taken from the extras or preferences.
        refreshDays(child);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }


    /**
     * Titles the toolbar with the first category, in enum order, whose tag ids are linked to
     * progId. When no category matches, the title is left as it is.
     */
    private void setTitle(MockProgramObject mProgramObject){
        for (ProgramCategory category : ProgramCategory.values()) {
            List<Long> childsIds = Lists.newArrayList();
            for (Long id : category.getProgramTagIds()) {
                for (MockProgramToTag mockProgramToTag : mProgramObject.getMockProgramToTagList()) {
                    if (mockProgramToTag.getTagId() == id.longValue()) {
                        childsIds.add(mockProgramToTag.getProgramId());
                    }
                }
            }
            if (childsIds.contains(progId)) {
                getSupportActionBar().setTitle(getResources().getString(category.getNameResId()));
                break;
            }

        }

    }

    public void setMockList(int groupPosition, int childPosition) {
        Log.d("TrainingActivity.setMockList", String.format("groupPosition: %s childPosition: %s progId: %s progIds: %s", groupPosition, childPosition, progId, Arrays.toString(progIds)));
        MockProgramObject mProgramObject = CatalogProgramFactory.getInstance().fetchMockProgramObject();
        // With an id list and a positive progId, catalog programs are narrowed to progIds and then
        // stripped of locked ones. The pager opens at progId's index in what remains, and if
        // progId is not there, no adapter is set at all.
        if (progIds != null && progId > 0) {
            List<MockProgram> childs = Lists.newArrayList(mProgramObject.getProgramList());
            filterProgramList(childs);
            filterLockedPrograms(childs, mProgramObject);
            // The page index comes from the filtered list. For example, with programs whose
            // getProgId values are 5 and 9 and progId 9, the pager opens at page 1.
            for (int i = 0; i < childs.size(); i++) {
                if (CommonUtils.getProgId(childs.get(i)) == progId) {
                    setAdapterFromMock(childs, i);
                    setTitle(mProgramObject);
                    break;
                }
            }
            return;
        } else if (progId > 0) {
            for (MockProgram program : mProgramObject.getProgramList()) {
                if (program.getId().longValue() == progId) {
                    setTitle(mProgramObject);
                    List<MockProgram> childs = Lists.newArrayList(program);
                   
                    setAdapterFromMock(childs, 0);
                    return;
                }
            }
        }
        //Программа не найдена - показываем категорию
        ProgramCategory category = ProgramCategory.values()[groupPosition];
        // groupPosition picks the category here, so it must be below
        // ProgramCategory.values().length.
        boolean isGroupUnlockedByDefault = false;
        if (category.getBlock() == false) {
            isGroupUnlockedByDefault = true;
        }
        String toolBarName = getResources().getString(category.getNameResId());
        getSupportActionBar().setTitle(toolBarName);
        List<Long> childsIds = new ArrayList<>();
        List<MockProgram> childs = new ArrayList<>();
        // Gathers ids of programs linked to any of the category's tags. A program with two
        // matching tags appears twice in childsIds but is added only once below, because the outer
        // loop runs over programs.
        for (Long id : category.getProgramTagIds()) {
            for (MockProgramToTag mockProgramToTag : mProgramObject.getMockProgramToTagList()) {
                if (mockProgramToTag.getTagId() == id.longValue()) {
                    childsIds.add(mockProgramToTag.getProgramId());
                }
            }
        }

        // Every linked program is shown outside the guide build, in the pro version, or for a
        // category that is not blocked. Otherwise only programs that are also in the unlocked list
        // are shown. Pages follow catalog order in both cases.
        if(AndroidApplication.getInstance().isGymGuide() == false ||
                AndroidApplication.getInstance().isProVersion() != false ||
                isGroupUnlockedByDefault != false) {
            //Если сейчас Pro - показываем все.
            for (MockProgram program : mProgramObject.getProgramList()) {
                if (childsIds.contains(program.getId())) {
                    childs.add(program);
                }
            }
        }else{
             ArrayList<UnlockedProgram> unlockedList = SettingService.getInstance().getUnlockedPrograms();

            for (MockProgram program : mProgramObject.getProgramList()) {
                if (childsIds.contains(program.getId())) {
                    for (int i = 0; i < unlockedList.size(); i++) {
                        if (unlockedList.get(i).id == program.getId().longValue()) {
                            childs.add(program);
                            break;
                        }
                    }
                }
            }
        }

        
        // childPosition indexes the filtered list built above.
        setAdapterFromMock(childs, childPosition);
    }

    /**
     * Фильтруем выданную программу
     *
     * @param programs к-ые нужно отфильтровать
     */
    private final void filterProgramList(List<?> programs) {
        // Keeps only programs whose getProgId value is in progIds, in their original order. Null
        // leaves the list untouched, and an empty array empties it.
        if (progIds != null) {
            List<Object> toSave = Lists.newArrayList();
            for (Object program : programs) {
                long id = CommonUtils.getProgId(program);
                for (long i : progIds) {
                    if (id == i) {
                        toSave.add(program);
                        break;
                    }
                }
            }
            // Changes the caller's list in place, so the list must be modifiable; setMockList
            // passes a fresh copy.
            programs.retainAll(toSave);
        }
    }

    /**
     * The category branch's rule for a given list: in the guide build without pro, a blocked
     * category's program stays only once unlocked.
     */
    private void filterLockedPrograms(List<MockProgram> programs, MockProgramObject mProgramObject) {
        if (!AndroidApplication.getInstance().isGymGuide() || AndroidApplication.getInstance().isProVersion()) {
            return;
        }
        // A program counts as locked when any of its tags belongs to a blocked category and it has
        // not been unlocked. The same id can be added more than once, which contains handles.
        List<Long> lockedIds = new ArrayList<>();
        for (MockProgramToTag mockProgramToTag : mProgramObject.getMockProgramToTagList()) {
            for (ProgramCategory category : ProgramCategory.values()) {
                if (category.getBlock() && category.getProgramTagIds().contains(mockProgramToTag.getTagId())
                        && !SettingService.getInstance().isProgramUnlockedById(mockProgramToTag.getProgramId())) {
                    lockedIds.add(mockProgramToTag.getProgramId());
                }
            }
        }
        // Walks backwards so that each removal shifts only entries that have already been checked.
        for (int i = programs.size() - 1; i >= 0; i--) {
            if (lockedIds.contains(programs.get(i).getId())) {
                programs.remove(i);
            }
        }
    }

    /**
     * Reads every stored program, applies the progIds filter, and opens at childPosition under the
     * fixed "my programs" title.
     */
    public void setAdapterFromDb(int childPosition) {
        List<Program> programs = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramList();
        filterProgramList(programs);
        ProgramPagerAdapter adapter = new ProgramPagerAdapter(getSupportFragmentManager(), programs);
        this.getSupportActionBar().setTitle(getResources().getString(R.string.my_programms));
        setViewPager(adapter, childPosition);

    }

    public void setAdapterFromMock(List<MockProgram> mockPrograms, int childPosition) {
        ProgramPagerAdapter adapter = new ProgramPagerAdapter(getSupportFragmentManager(), mockPrograms);
        setViewPager(adapter, childPosition);
    }

    /**
     * The adapter and current page are set before the tabs are linked. setScrollPosition then
     * moves the tab indicator straight to that page.
     */
    public void setViewPager(ProgramPagerAdapter adapter, int position) {
        this.viewPager.setAdapter(adapter);
        this.viewPager.setCurrentItem(position);
        // Called again on every refresh: the listener added last time goes, setupWithViewPager adds
        // its own again.
        this.tabBar.clearOnTabSelectedListeners();
        this.tabBar.setupWithViewPager(viewPager);
        tabBar.setScrollPosition(position, 0f, true);
        // Selecting a tab refreshes the header image and description, unselecting it resets the
        // image and shows the button, and reselecting it refreshes only the image.
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setImage(isMock);
                setDescriptionInToolbar();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                delImage();
                fab.show();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setImage(isMock);
            }
        });
    }

    private void refreshDays(int dbPosition) {
        Log.d("TrainingActivity.refreshDays", String.format("dbPosition: %s group: %s progId: %s", dbPosition, group, progId));
        // Only group 0 with a negative progId reads the user's own programs from the database;
        // every other combination builds the catalog list. Both open at dbPosition, the page to
        // show. isMock is set after the adapter, so it
        // matches the data source only once this returns.
        if (group == 0 && progId < 0) {
            setAdapterFromDb(dbPosition);
            isMock = false;
        } else {
            setMockList(group, dbPosition);
            isMock = true;
        }

    }

    public FloatingActionButton getFab() {
        return fab;
    }

    /**
     * Starts the day screen with the day id, the page position and the source flag. Database pages
     * also carry a pr_id extra.
     */
    protected void openExerciseActivity(long tr_id, int position) {
        Intent intentOpenAddEx = new Intent(this, TrainingDayActivity.class);
        intentOpenAddEx.putExtra("tr_id", tr_id);
        intentOpenAddEx.putExtra("ch_pos", position);
        intentOpenAddEx.putExtra("is_mock", isMock);
        if (!isMock) {
            intentOpenAddEx.putExtra("pr_id", 1);
        }
        startActivity(intentOpenAddEx);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The day menu is inflated only for database pages, based on isMock at the time the menu
        // is built. Nothing in this class asks for the menu to be rebuilt.
        if (isMock == false) {

                getMenuInflater().inflate(R.menu.training_day_menu, menu);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings: {
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            }
            case R.id.action_disable_ads: {
                // The confirm action opens the store page matching the build: the guide's pro page
                // or the app's pro page.
                AboutProDialog.newInstance(new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {

                        if (AndroidApplication.getInstance().isGymGuide()) {
                            new GuideProMarketPage().open(TrainingActivity.this);
                        } else {
                            new AppProMarketPage().open(TrainingActivity.this);
                        }

                    }
                }).show(getSupportFragmentManager(),"");

               break;

            }
            case R.id.action_day_menu:
                // Finds the view with the menu item's id so the popup is anchored to that toolbar
                // button.
                View menuItemView = findViewById(id);
                showPopUpMenu(menuItemView);
                break;

            default:
                break;
        }
        // Every item, the default case included, is reported as handled.
        return true;
    }

    /**
     * Создаем диалог подтверждения удаления тренировочной программы
     */
    private void createDeletionDialog() {
        String title = getResources().getString(R.string.delete_program);
        String cancelButton = getResources().getString(R.string.cancel_1);
        String btnDel = getResources().getString(R.string.delete_2);

        // Built once in onCreate. The body text is set just before each show from the popup menu.
        deleteTrainingDialog = DialogProvider.createSimpleDialog(this, title, null, btnDel, cancelButton, new DialogProvider.SimpleDialogClickListener() {
            @Override
            public void onPositiveClick() {
                Program programByPosition = ((ProgramPagerAdapter) TrainingActivity.this.viewPager.getAdapter()).getProgramByPosition(TrainingActivity.this.viewPager.getCurrentItem());
                // Deletes the program on the current page and closes the screen rather than
                // rebuilding the pager.
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeProgram(programByPosition.getId());
                TrainingActivity.this.finish();
                Toast.makeText(TrainingActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNegativeClick() {
                deleteTrainingDialog.cancel();
            }
        });
    }

    /**
     * Диалол переименования тренировки
     */
    private void createRenameTrDialog() {
        String title = getResources().getString(R.string.rename_routine);
        String positiveButton = getResources().getString(R.string.rename_1);
        String negativeButton = getResources().getString(R.string.cancel_1);
        DialogProvider.InputTextDialogClickListener listener = new DialogProvider.InputTextDialogClickListener() {
            @Override
            public void onPositiveClick(String text) {
                Program programByPosition = ((ProgramPagerAdapter) TrainingActivity.this.viewPager.getAdapter()).getProgramByPosition(TrainingActivity.this.viewPager.getCurrentItem());

                // The program is written and the pager rebuilt only when the text differs from the
                // current name. The success toast is shown in either case.
                if (text != null && !text.equals(programByPosition.getLocalisedName())) {
                    DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameProgram(programByPosition.getId(), text);
                    refreshDays(TrainingActivity.this.viewPager.getCurrentItem());
                }
                Toast.makeText(TrainingActivity.this, R.string.training_is_successfully_renamed, Toast.LENGTH_SHORT).show();
                renameTrainingDialog.cancel();
            }

            @Override
            public void onNegativeClick() {
                renameTrainingDialog.cancel();
            }
        };
        renameTrainingDialog = DialogProvider.createInputTextDialog(this, title, positiveButton, negativeButton, new TrainingExistValidator(new EmptyStringValidator()), listener);

    }

    public void showPopUpMenu(View v) {
        // The theme wrapper gives the popup the Toolbar_Popup style.
        Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.Toolbar_Popup);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.inflate(R.menu.popup_menu_training);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit: {
                        Program programByPosition = ((ProgramPagerAdapter) TrainingActivity.this.viewPager.getAdapter()).getProgramByPosition(TrainingActivity.this.viewPager.getCurrentItem());
                        Intent intent = new Intent(TrainingActivity.this, AddProgramWizardActivity.class);
                        // The wizard receives the current program's id under this key so it opens
                        // that program for editing.
                        intent.putExtra("launched for edit program", programByPosition.getId());
                        TrainingActivity.this.startActivity(intent);
                        break;
                    }

                    case R.id.action_remove:
                        Program programByPosition = ((ProgramPagerAdapter) TrainingActivity.this.viewPager.getAdapter()).getProgramByPosition(TrainingActivity.this.viewPager.getCurrentItem());
                        deleteTrainingDialog.setContent(getString(R.string.are_you_sure_you_want_to_delete_training_program, programByPosition.getLocalisedName()));
                        deleteTrainingDialog.show();
                        break;
                    default:
                        break;
                }
                // Returns false for every item after handling it.
                return false;
            }
        });
        popup.show();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (adsController != null) {
            adsController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the pager on its current page at every resume, so changes made in the day or
        // wizard screens appear. The first resume after onCreate rebuilds it a second time.
        refreshDays(this.viewPager.getCurrentItem());
        if (this.adsController != null) {
            adsController.onResume();
        }
        if (mTracker != null) {
            // Sets the tracker's screen name from "Image~" and this class's simple name, then
            // sends a screen view hit.
            mTracker.setScreenName("Image~" + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        setupToolbar();
    }

    // УПРАВЛЕНЕИЕ ТУЛБАРОМ

    private void setupToolbar() {
        // The status bar height is added to the toolbar height to get the collapsed height that
        // the fade is measured against.
        final int statusbarHeight = getStatusBarHeight();
        final RelativeLayout toolbarInfoRl = (RelativeLayout) findViewById(R.id.layout_toolbar_info);
        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBar);
        // Runs on every resume, so the listener of the previous resume is removed first.
        appBar.removeOnOffsetChangedListener(toolbarFade);
        toolbarFade = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight() + statusbarHeight;
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // Alpha is (H - T + offset) / (H - T) * 255, where the offset runs from 0 down to
                // -(H - T) as the bar collapses. For example, with H = 600, T = 200 and offset
                // -100, this gives 300 / 400 * 255 = 191.25, which rounds to 191. The value is 255
                // when expanded and 0 when fully collapsed.
                Float f = (((float) appBarHeight - toolBarHeight + verticalOffset) / ((float) appBarHeight - toolBarHeight)) * 255;
                Log.w("TrainingActivity", " -> onOffsetChanged: Float " + f);
                if (toolbarImage != null)
                    toolbarImage.setImageAlpha(Math.round(f));
                // View alpha runs from 0 to 1, so the 0..255 value is scaled down.
                toolbarInfoRl.setAlpha(Math.round(f) / 255f);
            }
        };
        appBar.addOnOffsetChangedListener(toolbarFade);
    }

    /**
     * Получаем высоту статус бара
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
}
