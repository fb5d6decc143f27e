package ru.sollenix.gymapplib.programcatalog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.sollenix.gymapplib.R;

/**
 * Program categories in display order. The ordinal is the group position of the program lists
 * (the guide leaves MY_PROGRAM out and shifts positions by one). The first tag id of a category
 * is its type 1 header tag in the catalog; MY_PROGRAM uses the made-up tag id 0. A blocked
 * category opens only in the pro version or per program after a rewarded video.
 */
public enum ProgramCategory {
    MY_PROGRAM(R.string.my_programms, R.drawable.catalog_category_my_program, false, 0L),
    FIRST_STEPS(R.string.catalog_category_first_steps, R.drawable.catalog_category_first_steps, false, 1L),
    MASS(R.string.catalog_category_mass, R.drawable.catalog_category_mass, false, 2L),
    STRENGTH(R.string.catalog_category_strength, R.drawable.catalog_category_strength, true, 3L);

    private final int nameResId;
    private final int imageResId;
    private final boolean block;
    private final List<Long> programTagIds;

    ProgramCategory(int nameResId, int imageResId, boolean block, Long... programTagIds) {
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.block = block;
        this.programTagIds = Collections.unmodifiableList(Arrays.asList(programTagIds));
    }

    /**
     * The category whose tag ids contain the given tag id.
     *
     * @throws IllegalArgumentException when no category has this tag
     */
    public static ProgramCategory valueOf(Long tagId) {
        for (ProgramCategory category : values()) {
            if (category.programTagIds.contains(tagId)) {
                return category;
            }
        }
        throw new IllegalArgumentException("No program category for tag id " + tagId);
    }

    public List<Long> getProgramTagIds() {
        return programTagIds;
    }

    public boolean getBlock() {
        return block;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
