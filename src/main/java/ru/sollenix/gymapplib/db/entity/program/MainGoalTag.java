package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

/**
 * Main goal of a program. The label is the same string as the matching catalog tag's, so a
 * catalog tag maps to a constant by text.
 */
public enum MainGoalTag {
    MUSCLE_GAIN(R.string.catalog_tag_muscle_gain),
    STRENGTH(R.string.catalog_tag_strength),
    WEIGHT_LOSS(R.string.catalog_tag_weight_loss);

    private final int stringResId;

    MainGoalTag(int stringResId) {
        this.stringResId = stringResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
