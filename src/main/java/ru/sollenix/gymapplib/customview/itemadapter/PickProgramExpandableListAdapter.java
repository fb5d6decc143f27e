/*
 * Backs the program picker, where groups are MockProgramTag headers and children are catalog
 * MockProgram or stored Program entries taken from a map keyed by tag. The constructor copies the
 * header list and map entries into the adapter's own containers, then sorts the headers by the
 * ProgramCategory whose tag id list contains each tag. Group rows take their title and image from
 * that category. Child rows show a program image and, for catalog programs in a blocked category
 * on a non-pro build, a lock icon. Each child bind installs the list-wide click listener. A click
 * opens the activity's exercise picker for the program, or the pro dialog when the program is
 * locked.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.history.PickTrainingActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramTag;
import ru.sollenix.gymapplib.programcatalog.ProgramCategory;

public class PickProgramExpandableListAdapter extends BaseExpandableListAdapter {

    private final PickTrainingActivity activity;
    /**
     * The order of this list is the group order after sortTags, so group positions index into it.
     */
    private final List<MockProgramTag> listDataHeader = Lists.newArrayList();
    private final ImageLoader imageLoader;
    /**
     * Each header needs an entry here, because getChild and getChildrenCount call methods on the
     * list looked up by the header.
     */
    private final Map<MockProgramTag, List<?>> listDataChild = new HashMap<MockProgramTag, List<?>>();

    public PickProgramExpandableListAdapter(final PickTrainingActivity activity, List<MockProgramTag> listDataHeader, Map<MockProgramTag, List<?>> listChildData) {
        this.activity = activity;
        this.listDataHeader.addAll(listDataHeader);
        this.listDataChild.putAll(listChildData);
        this.sortTags();
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.program_list_item, null);
        }

        ImageView imageListChild = (ImageView) convertView.findViewById(R.id.programListItemImage);
        ImageView imageMenuClick = (ImageView) convertView.findViewById(R.id.imageMenuClick);
        String childImageUrl = null;
        String childName;
        boolean isCatalog;
        Object childProgram;
        // Only catalog programs carry a photo URL. Stored programs supply a localised name and,
        // optionally, raw photo bytes.
        if (getChild(groupPosition, childPosition) instanceof MockProgram) {
            childProgram = getChild(groupPosition, childPosition);
            childName = ((MockProgram) childProgram).getName();
            childImageUrl = ((MockProgram) childProgram).getPhoto();
            isCatalog = true;
        } else {
            childProgram = getChild(groupPosition, childPosition);
            childName = ((Program) childProgram).getLocalisedName();
            isCatalog = false;
        }

        if (childImageUrl != null & isCatalog) {
            // Reduces the URL to the file's base name between the last '/' and the last '.'. For
            // example, "a/b/squat.png" becomes "squat", which is then looked up as the drawable
            // "isquat".
            childImageUrl = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));
            // getResourceId gives 0 when no drawable has that name and -1 when the lookup throws.
            // Either value is put into the drawable URI as is.
            int imageRes = getResourceId("i" + childImageUrl, "drawable", activity.getPackageName());
            imageLoader.displayImage("drawable://" + String.valueOf(imageRes), imageListChild);
            imageListChild.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (childProgram instanceof Program && ((Program) childProgram).isPhotoBytesAvailable()) {
            byte[] photoBytes = ((Program) childProgram).getPhotoBytes();
            Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            imageListChild.setImageBitmap(bmp);
        } else {
            // Programs without any image get the default training drawable, cropped to fill the
            // view.
            imageLoader.displayImage("drawable://" + String.valueOf(R.drawable.ic_default_training), imageListChild);
            imageListChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.programListItem);
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        txtListChild.setTypeface(face);
        txtListChild.setText(childName);

        // Whether the row is locked comes from the category looked up by this group's tag id.
        boolean isBlocked = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getBlock();
        boolean isPro = AndroidApplication.getInstance().isProVersion();
        // The lock icon appears only for a catalog program in a blocked category when the build is
        // not pro. Stored programs and pro builds always hide it.
        if (isCatalog) {
            if (isPro) {
                imageMenuClick.setVisibility(View.GONE);
                isBlocked = false;
            } else {
                if (isBlocked) {
                    imageMenuClick.setVisibility(View.VISIBLE);
                    imageMenuClick.setImageResource(R.drawable.ic_action_pro_lock);
                } else {
                    imageMenuClick.setVisibility(View.GONE);
                }
            }
        } else {
            imageMenuClick.setVisibility(View.GONE);
        }

        // This replaces the single list-wide child click listener on every bind, so the blocked
        // state is read from the clicked row's group. An unblocked program opens its exercise
        // picker. A blocked catalog program opens the pro dialog, whose positive button opens the
        // market page for the guide or the app edition.
        activity.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Object childProgram = getChild(groupPosition, childPosition);
                if (childProgram instanceof MockProgram) {
                    // `isPro` is the value captured at the most recent child bind, while the
                    // blocked flag is looked up again for the clicked group.
                    if (isPro || !ProgramCategory.valueOf(getGroup(groupPosition).getId()).getBlock()) {
                        activity.pickExercisesFromDay(childProgram);
                    } else {
                        AboutProDialog.newInstance(new MapPositiveClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> data) {
                                if (AndroidApplication.getInstance().isGymGuide()) {
                                    GuideProMarketPage guideProMarketPage = new GuideProMarketPage();
                                    guideProMarketPage.open(activity);
                                } else {
                                    AppProMarketPage appProMarketPage = new AppProMarketPage();
                                    appProMarketPage.open(activity);
                                }
                            }
                        }).show(activity.getSupportFragmentManager(), "");
                    }
                } else {
                    activity.pickExercisesFromDay(childProgram);
                }
                // Returning true consumes the click in every branch.
                return true;
            }
        });


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Resources res = activity.getResources();
        // Both the header title and the header image resource come from the category looked up by
        // the tag id.
        String headerTitle = res.getString(ProgramCategory.valueOf(getGroup(groupPosition).getId()).getNameResId());
        int imageResource = ProgramCategory.valueOf(getGroup(groupPosition).getId()).getImageResId();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.program_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.programListHeader);
        ImageView lblListHeaderImage = (ImageView) convertView.findViewById(R.id.programListHeaderImage);
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        lblListHeader.setTypeface(face);
        lblListHeader.setText(headerTitle);
        lblListHeaderImage.setImageResource(imageResource);

        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        if (isExpanded)
            indicator.setImageResource(R.drawable.ic_arrow_up);
        else
            indicator.setImageResource(R.drawable.ic_arrow_down);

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
     * Returns the identifier for the named resource, 0 when no resource has that name, or -1 when
     * the lookup throws.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return activity.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Tags that match no category sort first, and the remaining tags sort by their category's
     * declaration order. For example, tags in categories with ordinals 2, none and 0 end up in the
     * order none, 0, 2. Collections.sort is stable, so tags in the same category keep their
     * incoming order.
     */
    private void sortTags(){
        Collections.sort(listDataHeader, new Comparator<MockProgramTag>() {
            @Override
            public int compare(MockProgramTag o1, MockProgramTag o2) {
                ProgramCategory pc1 = this.searchCategory(o1);
                ProgramCategory pc2 = this.searchCategory(o2);

                if (pc1 == null && pc2 != null) {
                    return -1;
                } else if (pc1 != null && pc2 == null) {
                    return 1;
                } else if (pc1 == null && pc2 == null) {
                    return 0;
                } else if (pc1.equals(pc2)) {
                    return 0;
                } else if (pc1.ordinal() >= pc2.ordinal()) {
                    // When pc1 comes later in declaration order it sorts after pc2, and a result
                    // of 0 is returned only for equal ordinals.
                    return pc1.ordinal() > pc2.ordinal()?1:0;
                } else {
                    return -1;
                }
            }

            // Scans the categories in declaration order and returns the first one whose tag id
            // list contains this tag's id, or null when none does. The scan runs twice for every
            // comparison.
            private final ProgramCategory searchCategory(MockProgramTag tag) {

                for (ProgramCategory category : ProgramCategory.values()) {
                    if (category.getProgramTagIds().contains(tag.getId())) {
                        return category;
                    }
                }

                return null;
            }
        });
    }
}
