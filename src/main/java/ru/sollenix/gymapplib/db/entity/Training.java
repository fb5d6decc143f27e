package ru.sollenix.gymapplib.db.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A training done at createTime (epoch ms). Day id 0 means a training without routine; for a
 * catalog program the day id is a catalog day id.
 */
public class Training {

    private Long id;
    private Long dayId;
    private boolean catalogProgram;
    private Long createTime;
    private String dayName;
    private List<TrainingToExercise> trainingToExerciseList = new ArrayList<>();

    public Training(Long id, Long dayId, boolean catalogProgram, Long createTime, String dayName) {
        this.id = id;
        this.dayId = dayId;
        this.catalogProgram = catalogProgram;
        this.createTime = createTime;
        this.dayName = dayName;
    }

    public Long getId() {
        return id;
    }

    public Long getDayId() {
        return dayId;
    }

    public boolean getCatalogProgram() {
        return catalogProgram;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getDayName() {
        return dayName;
    }

    public List<TrainingToExercise> getTrainingToExerciseList() {
        return trainingToExerciseList;
    }

    @Override
    public String toString() {
        return "Training{id=" + id + ", dayId=" + dayId + ", createTime=" + createTime + ", dayName=" + dayName + "}";
    }
}
