package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

/**
 * How a program spreads the muscle groups over its days; labels are shared with the catalog tags.
 */
public enum WorkoutType {
    FULL_BODY(R.string.catalog_tag_full_body),
    SPLIT(R.string.catalog_tag_split);

    private final int stringResId;

    WorkoutType(int stringResId) {
        this.stringResId = stringResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
