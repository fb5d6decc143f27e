package ru.sollenix.gymapplib.db.entity.program;

/**
 * The five descriptive tags of a user's program. Each may be null when the program has no tag of
 * that kind. It is stored with its Program and shown in the order goal, level, workout type, days
 * per week, gender.
 */
public class TagTable {

    private MainGoalTag mainGoalTag;
    private TrainingLevel trainingLevel;
    private WorkoutType workoutType;
    private DaysPerWeek daysPerWeek;
    private TargetGender targetGender;

    public TagTable() {
    }

    public MainGoalTag getMainGoalTag() {
        return mainGoalTag;
    }

    public void setMainGoalTag(MainGoalTag mainGoalTag) {
        this.mainGoalTag = mainGoalTag;
    }

    public TrainingLevel getTrainingLevel() {
        return trainingLevel;
    }

    public void setTrainingLevel(TrainingLevel trainingLevel) {
        this.trainingLevel = trainingLevel;
    }

    public WorkoutType getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(WorkoutType workoutType) {
        this.workoutType = workoutType;
    }

    public DaysPerWeek getDaysPerWeek() {
        return daysPerWeek;
    }

    public void setDaysPerWeek(DaysPerWeek daysPerWeek) {
        this.daysPerWeek = daysPerWeek;
    }

    public TargetGender getTargetGender() {
        return targetGender;
    }

    public void setTargetGender(TargetGender targetGender) {
        this.targetGender = targetGender;
    }
}
