package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

/**
 * Training level a program is meant for; labels are shared with the catalog tags.
 */
public enum TrainingLevel {
    BEGINNER(R.string.catalog_tag_beginner),
    INTERMEDIATE(R.string.catalog_tag_intermediate),
    ADVANCED(R.string.catalog_tag_advanced);

    private final int stringResId;

    TrainingLevel(int stringResId) {
        this.stringResId = stringResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
