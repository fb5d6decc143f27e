package ru.sollenix.gymapplib.db.entity;

/**
 * An exercise placed on a program day, with its comment for that day.
 */
public class ProgramToExercise {

    private Long id;
    private Long dayId;
    private Long exerciseId;
    private String comment;

    public ProgramToExercise(Long id, Long dayId, Long exerciseId, String comment) {
        this.id = id;
        this.dayId = dayId;
        this.exerciseId = exerciseId;
        this.comment = comment;
    }

    public Long getId() {
        return id;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public String getComment() {
        return comment;
    }
}
