package ru.sollenix.gymapplib.programcatalog;

/**
 * An exercise of a catalog day. The exercise id is the master id of the exercise in the
 * database's exercise catalog; the comment is the sets and reps hint shown under its name.
 */
public class MockProgramExercise {

    private Long dayId;
    private Long exerciseId;
    private String comment;

    public Long getDayId() {
        return dayId;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public String getComment() {
        return comment;
    }
}
