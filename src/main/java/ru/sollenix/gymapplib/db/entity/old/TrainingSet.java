/*
 * Read-only set in the flat layout, which names its exercise directly instead of going through a
 * TrainingToExercise row.
 */
package ru.sollenix.gymapplib.db.entity.old;

/**
 * A set in the old flat format: the exercise it belongs to and its two values.
 */
public class TrainingSet {

    /**
     * TrainingStamp groups sets under this id as a map key. Sets with equal ids, including all
     * sets with a null id, land in the same group.
     */
    private Long exerciseId;
    private long time;
    private Double value1;
    private Double value2;

    public TrainingSet(Long exerciseId, long time, Double value1, Double value2) {
        this.exerciseId = exerciseId;
        this.time = time;
        this.value1 = value1;
        this.value2 = value2;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public long getTime() {
        return time;
    }

    public Double getValue1() {
        return value1;
    }

    public Double getValue2() {
        return value2;
    }

    @Override
    public String toString() {
        return "TrainingSet{exerciseId=" + exerciseId + ", time=" + time + ", value1=" + value1 + ", value2=" + value2 + "}";
    }
}
