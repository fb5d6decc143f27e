/*
 * One set of a training exercise, tied to its TrainingToExercise by trainingToExerciseId. setId
 * lets the id be filled in after the object is built, and the two values can be changed in place
 * through their setters.
 */
package ru.sollenix.gymapplib.db.entity;

/**
 * One set of an exercise in a training. Values of Temporal measures are milliseconds.
 */
public class TrainingExSet {

    private Long id;
    private Long trainingToExerciseId;
    /**
     * Primitive long, so unlike the boxed id and values it can never be null.
     */
    private long time;
    /**
     * Boxed, so either value may be null. For a Temporal measure a 90-second value is held as
     * 90000.0, because those values are in milliseconds.
     */
    private Double value1;
    private Double value2;

    public TrainingExSet(Long id, Long trainingToExerciseId, long time, Double value1, Double value2) {
        this.id = id;
        this.trainingToExerciseId = trainingToExerciseId;
        this.time = time;
        this.value1 = value1;
        this.value2 = value2;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTrainingToExerciseId() {
        return trainingToExerciseId;
    }

    public long getTime() {
        return time;
    }

    public Double getValue1() {
        return value1;
    }

    public void setValue1(Double value1) {
        this.value1 = value1;
    }

    public Double getValue2() {
        return value2;
    }

    public void setValue2(Double value2) {
        this.value2 = value2;
    }

    @Override
    public String toString() {
        return "TrainingExSet{id=" + id + ", tteId=" + trainingToExerciseId + ", time=" + time
                + ", value1=" + value1 + ", value2=" + value2 + "}";
    }
}
