package ru.sollenix.gymapplib.programcatalog;

import ru.sollenix.gymapplib.R;

/**
 * Labels and display order of the catalog's descriptive tags (tags of type above 1).
 */
public final class ProgramUtils {

    /** Catalog tag type ids; type 1 heads a program category. */
    private static final int TYPE_TARGET_GENDER = 2;
    private static final int TYPE_MAIN_GOAL = 3;
    private static final int TYPE_DAYS_PER_WEEK = 4;
    private static final int TYPE_TRAINING_LEVEL = 5;
    private static final int TYPE_WORKOUT_TYPE = 6;

    private ProgramUtils() {
    }

    /**
     * String resource of a descriptive catalog tag. The TagTable enums use the same strings, so a
     * catalog tag maps to an enum constant by text in any locale.
     *
     * @throws IllegalArgumentException for an id that is not a descriptive catalog tag
     */
    public static int toPrettyTagNameId(int tagId) {
        switch (tagId) {
            case 10: return R.string.catalog_tag_men;
            case 11: return R.string.catalog_tag_women;
            case 12: return R.string.catalog_tag_men_and_women;
            case 20: return R.string.catalog_tag_muscle_gain;
            case 21: return R.string.catalog_tag_strength;
            case 22: return R.string.catalog_tag_weight_loss;
            case 30: return R.string.catalog_tag_two_days;
            case 31: return R.string.catalog_tag_three_days;
            case 32: return R.string.catalog_tag_four_days;
            case 40: return R.string.catalog_tag_beginner;
            case 41: return R.string.catalog_tag_intermediate;
            case 42: return R.string.catalog_tag_advanced;
            case 50: return R.string.catalog_tag_full_body;
            case 51: return R.string.catalog_tag_split;
            default: throw new IllegalArgumentException("Unknown catalog tag id " + tagId);
        }
    }

    /**
     * String resource of a descriptive tag type, the caption of its row in a program description.
     *
     * @throws IllegalArgumentException for another type id
     */
    public static int toPrettyTypeNameId(int typeId) {
        switch (typeId) {
            case TYPE_MAIN_GOAL: return R.string.main_goal;
            case TYPE_TRAINING_LEVEL: return R.string.training_level;
            case TYPE_WORKOUT_TYPE: return R.string.workout_type;
            case TYPE_DAYS_PER_WEEK: return R.string.days_per_week;
            case TYPE_TARGET_GENDER: return R.string.target_gender;
            default: throw new IllegalArgumentException("Unknown catalog tag type " + typeId);
        }
    }

    /**
     * Display order of a descriptive tag type: 2 main goal, 3 training level, 4 workout type,
     * 5 days per week, 6 target gender (the TagTable fields follow the same order).
     *
     * @throws IllegalArgumentException for another type id
     */
    public static int getTypeNameIdOrder(int typeId) {
        switch (typeId) {
            case TYPE_MAIN_GOAL: return 2;
            case TYPE_TRAINING_LEVEL: return 3;
            case TYPE_WORKOUT_TYPE: return 4;
            case TYPE_DAYS_PER_WEEK: return 5;
            case TYPE_TARGET_GENDER: return 6;
            default: throw new IllegalArgumentException("Unknown catalog tag type " + typeId);
        }
    }
}
