/*
 * Feeds an ExpandableListView whose groups are program tags and whose children are either catalog
 * MockProgram entries or user Program entities. Group headers are kept sorted by the declaration
 * order of the ProgramCategory that owns each tag, both at construction and after addAll. Child
 * clicks go to ChildInfoReturnCallback and taps on a row's menu icon go to
 * MapPositiveClickListener, so both must be set before the user touches the list. Search mode
 * hides every header behind an empty frame and expands all groups, and turning it off collapses
 * them again.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.londatiga.android.QuickAction;

import ru.sollenix.guide.util.SettingService;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.item.ItemClickEventsProvider;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;

public class ProgramExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Group keys in display order; each must also be a key of listDataChild, since child lookups
     * go through the map without a null check.
     */
    private final List<MockProgramTag> listDataHeader = Lists.newArrayList();
    /**
     * Lists may hold MockProgram or Program objects; getChildView treats anything that is not a
     * MockProgram as a Program.
     */
    private final Map<MockProgramTag, List<?>> listDataChild = new HashMap<>();
    private final Context context;
    private final ImageLoader imageLoader;
    private final ItemClickEventsProvider onclickProvider;
    public ChildInfoReturnCallback mChildInfoReturnCallback;
    private MapPositiveClickListener mToolClickListener;
    private QuickAction trainingActionTools;
    private static final int ID_EDIT_TRAINING = 6;
    private long currentProgramId;
    /**
     * When true, getGroupView expands each group it binds and returns an empty placeholder instead
     * of a header.
     */
    private boolean isSearch = false;

    /**
     * The given header list and map are copied into the adapter's own collections, so later clear
     * or addAll calls change only the adapter's copies. The click provider is assigned before
     * initOnclick runs because initOnclick reads it.
     */
    public ProgramExpandableListAdapter(Context context,
                                        List<MockProgramTag> listDataHeader,
                                        Map<MockProgramTag, List<?>> listChildData, ItemClickEventsProvider itemClickEventsProvider) {
        this.context = context;
        this.listDataHeader.addAll(listDataHeader);
        this.listDataChild.putAll(listChildData);
        sortTags();
        this.imageLoader = ImageLoader.getInstance();
        this.onclickProvider = itemClickEventsProvider;
        initOnclick();

    }

    public void setChildInfoReturnCallback(ChildInfoReturnCallback childInfoReturnCallback) {
        this.mChildInfoReturnCallback = childInfoReturnCallback;
    }

    public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
        this.mToolClickListener = toolsClickListener;
    }

    /**
     * Installs the child-click and long-click listeners on the provider, and does nothing if no
     * provider was given.
     */
    private void initOnclick() {
        if (onclickProvider != null) {
            onclickProvider.setExpandableChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    MockProgramTag tag = ProgramExpandableListAdapter.this.listDataHeader.get(groupPosition);
                    // In the guide app the reported group position is shifted up by one, so group
                    // 0 reaches the callback as 1 while childPosition stays unchanged.
                    int finalGroupPosition = groupPosition;
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        finalGroupPosition = groupPosition + 1;
                    }


                    // The tag id is used as a ProgramCategory constant name, and Enum.valueOf
                    // throws IllegalArgumentException if no constant has that name.
                    String tagName = context.getResources().getString(ProgramCategory.valueOf(tag.getId()).getNameResId());

                    List<?> programList = ProgramExpandableListAdapter.this.listDataChild.get(ProgramExpandableListAdapter.this.listDataHeader.get(groupPosition));

                    // The callback receives the whole child list of the group, the clicked child,
                    // the category's block flag, the localised tag name and whether the child is a
                    // catalog entry.
                    mChildInfoReturnCallback.callIntent(programList,
                            getChild(groupPosition, childPosition), finalGroupPosition, childPosition, ProgramCategory.valueOf(getGroup(groupPosition).getId()).getBlock(), tagName, getChild(groupPosition, childPosition) instanceof MockProgram);
                    // Returning true marks the click as consumed.
                    return true;

                }
            });
            // A long press on a child row behaves like a tap on that row's menu icon, but only
            // while the icon is visible. Group rows and rows with a hidden icon return false, so
            // the list's default long-click handling still runs.
            onclickProvider.setAdapterViewLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean handled = false;
                    ImageView imageMenuClick = (ImageView) view.findViewById(R.id.imageMenuClick);
                    // The id is decoded as a packed expandable-list position to tell child rows
                    // from group rows.
                    int itemType = ExpandableListView.getPackedPositionType(id);
                    if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        if (imageMenuClick != null && imageMenuClick.getVisibility() == View.VISIBLE) {
                            imageMenuClick.performClick();
                            handled = true;
                        }
                    }

                    return handled;

                }
            });
        }


    }


    /**
     * Resolves the group's tag first and then indexes that tag's child list.
     */
    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosititon)).get(childPosititon);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so a recycled row is reused as is and only its contents
            // are rebound below.
            convertView = infalInflater.inflate(R.layout.program_list_item, null);
        }
        RelativeLayout rootLayout = (RelativeLayout) convertView.findViewById(R.id.programListItemImageRoot);
        ImageView imageListChild = (ImageView) convertView
                .findViewById(R.id.programListItemImage);
        ImageView lock = (ImageView) rootLayout.findViewById(R.id.lock);
        final ImageView imageMenuClick = (ImageView) convertView.findViewById(R.id.imageMenuClick);
        String childName;
        String childImageUrl = null;
        boolean isCatalog = false;
        final Object program;
        // For catalog entries the lock badge shows only when all three hold: the program is not
        // unlocked in settings, the app is the guide app, and the group's category is blocked.
        if (getChild(groupPosition, childPosition) instanceof MockProgram) {
            program = getChild(groupPosition, childPosition);
            if (!SettingService.getInstance().isProgramUnlockedById(((MockProgram) program).getId()) && AndroidApplication.getInstance().isGymGuide() && ProgramCategory.valueOf(getGroup(groupPosition).getId()).getBlock()) {
                lock.setVisibility(View.VISIBLE);

            } else {
                lock.setVisibility(View.GONE);
            }
            childName = ((MockProgram) program).getName();
            childImageUrl = ((MockProgram) program).getPhoto();
            isCatalog = true;
            imageMenuClick.setVisibility(View.VISIBLE);
            // The menu map carries the anchor view under "tools_view", the entry under
            // "program_day", and "mock" set to true so the listener can tell catalog entries from
            // user programs.
            imageMenuClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tools_view", imageMenuClick);
                    map.put("mock", true);
                    map.put("program_day", program);
                    mToolClickListener.positiveClick(map);

                }
            });

        } else {
            // User programs never show the lock badge, and their menu map has no "mock" key.
            program = getChild(groupPosition, childPosition);
            childName = ((Program) program).getLocalisedName();
            lock.setVisibility(View.GONE);
            imageMenuClick.setVisibility(View.VISIBLE);
            imageMenuClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tools_view", imageMenuClick);
                    map.put("program_day", program);

                    mToolClickListener.positiveClick(map);


                }
            });
        }
        // Catalog photo paths are mapped to bundled drawables. The file name between the last '/'
        // and the last '.' gets an "i" prefix, so "img/press.jpg" becomes the resource name
        // "ipress".
        if (childImageUrl != null & isCatalog) {
            String fileNameWithoutExtn = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1,
                    childImageUrl.lastIndexOf('.'));
            // getIdentifier returns 0 when no resource has that name, and that id is still passed
            // to the image loader.
            int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", context.getPackageName());


            imageLoader.displayImage("drawable://" + imageRes, imageListChild);
        } else

        if (program instanceof Program && ((Program) program).isPhotoBytesAvailable()) {
            Bitmap bmp = BitmapFactory.decodeByteArray(((Program) program).getPhotoBytes(), 0, ((Program) program).getPhotoBytes().length);
            imageListChild.setImageBitmap(bmp);
        } else {
            imageLoader.displayImage("drawable://" + R.drawable.ic_default_training, imageListChild);
        }
        TextView txtListChild = (TextView) rootLayout
                .findViewById(R.id.programListItem);
        // The typeface is loaded from assets on every bind of a row.
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf");
        txtListChild.setTypeface(face);
        txtListChild.setText(childName);
        boolean isBlocked = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getBlock();
        boolean isPro = AndroidApplication.getInstance().isProVersion();
        // Non-catalog rows always show the overflow icon. Catalog rows show it in the pro version
        // or when the category is not blocked. Otherwise they show a pro lock icon whose listener
        // replaces the menu listener set above.
        if (!isCatalog) {
            imageMenuClick.setVisibility(View.VISIBLE);
            imageMenuClick.setImageResource(R.drawable.icon_more_vert_black_36dp);
        } else {

            if (isPro) {
                imageMenuClick.setImageResource(R.drawable.icon_more_vert_black_36dp);
                imageMenuClick.setVisibility(View.VISIBLE);
            } else if (isBlocked) {
                imageMenuClick.setVisibility(View.VISIBLE);
                imageMenuClick.setImageResource(R.drawable.ic_action_pro_lock);
                imageMenuClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm the dialog opens the market page of the guide or app pro
                        // edition, depending on which app is running.
                        AboutProDialog pro = AboutProDialog.newInstance(new MapPositiveClickListener() {

                            @Override
                            public void positiveClick(Map<String, Object> objects) {

                                if (AndroidApplication.getInstance().isGymGuide()) {
                                    new GuideProMarketPage().open(context);
                                } else {

                                    new AppProMarketPage().open(context);

                                }

                            }
                        });
                        // The context must be a FragmentActivity here, or this cast throws
                        // ClassCastException.
                        pro.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                    }
                });
            } else {
                imageMenuClick.setImageResource(R.drawable.icon_more_vert_black_36dp);
                imageMenuClick.setVisibility(View.VISIBLE);

            }
        }
        // Runs after all the cases above, so the guide app hides the menu icon on every row, which
        // also makes long presses do nothing.
        if (AndroidApplication.getInstance().isGymGuide()) {

            imageMenuClick.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    /**
     * Flattens every group's children into one list in header order. The result is a new list, so
     * changing it does not change the adapter.
     */
    public List<?> getChildren() {
        List<Object> result = Lists.newArrayList();
        for (MockProgramTag key : listDataHeader) {
            result.addAll(listDataChild.get(key));
        }
        return result;
    }

    @Override
    public MockProgramTag getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Resources res = context.getResources();
        int stringId = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getNameResId();

        final String headerTitle = res.getString(stringId);

        int imageResource = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getImageResId();

        // A placeholder frame left over from search mode has no header views, so it is replaced by
        // a freshly inflated header instead of being reused.
        if (convertView == null || convertView.getTag() != null && convertView.getTag().equals("empty")) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater
                    .inflate(R.layout.program_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.programListHeader);
        ImageView lblListHeaderImage = (ImageView) convertView
                .findViewById(R.id.programListHeaderImage);
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf");
        lblListHeader.setTypeface(face);
        lblListHeader.setText(headerTitle);

        lblListHeaderImage.setImageResource(imageResource);
        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);

        if (isExpanded) {
            indicator.setImageResource(R.drawable.ic_arrow_up);
        } else {
            indicator.setImageResource(R.drawable.ic_arrow_down);
        }
        // In search mode the group is expanded and the header view is discarded for an empty frame
        // tagged "empty", so only the children show. The tag lets the next bind recognise the
        // frame and inflate a real header.
        if (isSearch) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
            convertView = new FrameLayout(this.context);
            convertView.setTag("empty");
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns -1 only if the lookup throws. A name that matches no resource gives 0.
     */
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {

        try {
            return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;

        }

    }

    /**
     * Implemented by the screen that opens a program; receives the same arguments that
     * initOnclick's child-click handler passes.
     */
    public interface ChildInfoReturnCallback {
        void callIntent(List<?> programs, Object childProgram, int selectedGroupPosition, int position, boolean isBlocked, String tagName, boolean isCatalog);
    }

    /**
     * Does not notify the list, so callers must call notifyDataSetChanged themselves before the
     * view shows the change.
     */
    public void clear() {
        if (listDataHeader != null) listDataHeader.clear();
        if (listDataChild != null) listDataChild.clear();
    }

    /**
     * New tags are appended and the header list is then re-sorted. A tag that is already present
     * gets a second header entry while its map entry is replaced. No change notification is sent
     * here.
     */
    public void addAll(Map<MockProgramTag, List<?>> listChildData) {
        listDataChild.putAll(listChildData);
        listDataHeader.addAll(listChildData.keySet());

        sortTags();
    }

    /**
     * Tags that belong to no category sort before all others. The rest are ordered by their
     * category's ordinal, so a tag of ordinal 2 goes after one of ordinal 0. Tags of the same
     * category compare equal and keep their insertion order, since Collections.sort is stable.
     */
    private final void sortTags() {
        Collections.sort(listDataHeader, new Comparator<MockProgramTag>() {
            @Override
            public int compare(MockProgramTag o1, MockProgramTag o2) {
                int result = -1;
                ProgramCategory pc1 = searchCategory(o1);
                ProgramCategory pc2 = searchCategory(o2);
                if (pc1 == null && pc2 != null) {
                    result = -1;
                } else if (pc1 != null && pc2 == null) {
                    result = 1;
                } else if (pc1 == null && pc2 == null) {
                    result = 0;
                } else if (pc1.equals(pc2)) {
                    result = 0;
                } else if (pc1.ordinal() < pc2.ordinal()) {
                    result = -1;
                } else if (pc1.ordinal() > pc2.ordinal()) {
                    result = 1;
                }
                return result;
            }

            // Returns the first category, in declaration order, whose tag id list contains the
            // tag's id, or null if none does.
            private final ProgramCategory searchCategory(MockProgramTag o1) {
                ProgramCategory result = null;
                for (ProgramCategory category : ProgramCategory.values()) {
                    if (category.getProgramTagIds().contains(o1.getId())) {
                        result = category;
                        break;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Leaving search mode collapses every group, undoing the expansions made in getGroupView.
     * Notifying afterwards rebinds the group views so headers and placeholders switch over.
     */
    public void setSearch(ExpandableListView expandableListView, boolean isSearch) {
        this.isSearch = isSearch;

        if (!isSearch) {
            for (int i = 0; i < getGroupCount(); i++) {
                expandableListView.collapseGroup(i);
            }
        }
        notifyDataSetChanged();
    }

}
