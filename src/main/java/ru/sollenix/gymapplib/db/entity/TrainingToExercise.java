/*
 * One exercise entry of a training: it links an exercise id to a training id and keeps its
 * position, finished flag, comment and set rows. Only the id has a setter. Sets are added or
 * removed through the list that getTrainingSets returns, which is the field itself.
 */
package ru.sollenix.gymapplib.db.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An exercise done in a training, at a position, with its comment and sets.
 */
public class TrainingToExercise {

    private Long id;
    private Long exerciseId;
    private Long trainingId;
    private long position;
    private boolean finished;
    private String comment;
    private List<TrainingExSet> trainingSets;

    /**
     * A null set list starts empty.
     */
    public TrainingToExercise(Long id, Long exerciseId, Long trainingId, long position, boolean finished,
                              String comment, List<TrainingExSet> trainingSets) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.trainingId = trainingId;
        this.position = position;
        this.finished = finished;
        this.comment = comment;
        // Because of this default, getTrainingSets never returns null, so callers can add to the
        // list or loop over it without a null check. A list that is passed in is kept as it is,
        // not copied.
        this.trainingSets = trainingSets != null ? trainingSets : new ArrayList<TrainingExSet>();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public Long getTrainingId() {
        return trainingId;
    }

    public long getPosition() {
        return position;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getComment() {
        return comment;
    }

    public List<TrainingExSet> getTrainingSets() {
        return trainingSets;
    }

    @Override
    public String toString() {
        return "TrainingToExercise{id=" + id + ", exerciseId=" + exerciseId + ", trainingId=" + trainingId + "}";
    }
}
