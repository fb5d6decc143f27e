package ru.sollenix.gymapplib.db.entity;

/**
 * The kind of an exercise, which decides the icon shown when it has no technique image.
 */
public enum ExerciseType {
    WEIGHT_AND_REPS("weight_and_reps", Icon.WEIGHT),
    REPS("reps", Icon.REPS),
    TIME("time", Icon.TIME);

    public enum Icon {
        WEIGHT("ic_exercise_type_weight"),
        REPS("ic_exercise_type_reps"),
        TIME("ic_exercise_type_time");

        private final String iconResName;

        Icon(String iconResName) {
            this.iconResName = iconResName;
        }

        /**
         * Name of the drawable resource.
         */
        public String getIconResName() {
            return iconResName;
        }
    }

    private final String presetUID;
    private final Icon icon;

    ExerciseType(String presetUID, Icon icon) {
        this.presetUID = presetUID;
        this.icon = icon;
    }

    public String getPresetUID() {
        return presetUID;
    }

    public Icon getIcon() {
        return icon;
    }
}
