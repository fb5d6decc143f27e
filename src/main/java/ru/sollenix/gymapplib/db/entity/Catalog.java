package ru.sollenix.gymapplib.db.entity;

import java.util.List;

/**
 * A muscle group with its exercises. The master id selects the group's icon.
 */
public class Catalog {

    private Long masterId;
    private String name;
    private List<Exercise> exercises;

    public Catalog(Long masterId, String name, List<Exercise> exercises) {
        this.masterId = masterId;
        this.name = name;
        this.exercises = exercises;
    }

    public Long getMasterId() {
        return masterId;
    }

    public String getName() {
        return name;
    }

    public List<Exercise> getExercises() {
        return exercises;
    }
}
