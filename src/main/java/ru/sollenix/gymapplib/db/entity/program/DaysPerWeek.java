package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

/**
 * Training days per week of a program; labels are shared with the catalog tags.
 */
public enum DaysPerWeek {
    TWO(R.string.catalog_tag_two_days),
    THREE(R.string.catalog_tag_three_days),
    FOUR(R.string.catalog_tag_four_days);

    private final int stringResId;

    DaysPerWeek(int stringResId) {
        this.stringResId = stringResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
