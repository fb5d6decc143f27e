package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

/**
 * Who a program is meant for. ProgramActivity compares the label with the catalog tag's raw name,
 * so the default-locale texts equal the catalog's gender tag names.
 */
public enum TargetGender {
    MALE(R.string.catalog_tag_men),
    FEMALE(R.string.catalog_tag_women),
    ANY(R.string.catalog_tag_men_and_women);

    private final int stringResId;

    TargetGender(int stringResId) {
        this.stringResId = stringResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
