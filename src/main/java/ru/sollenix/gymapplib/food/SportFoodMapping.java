package ru.sollenix.gymapplib.food;

import ru.sollenix.gymapplib.R;

/**
 * What one value of a sport food record means. The constant names are the preset names stored in
 * the sport_foods table (FIRST_PRESET_NAME, SECOND_PRESET_NAME) and read back with valueOf.
 */
public enum SportFoodMapping {
    WEIGHT(R.string.sport_food_weight),
    CALORIES(R.string.sport_food_calories);

    private final int nameResId;

    SportFoodMapping(int nameResId) {
        this.nameResId = nameResId;
    }

    /**
     * String resource of the value's caption in history rows.
     */
    public int getNameResId() {
        return nameResId;
    }
}
