package ru.sollenix.gymapplib.db.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

    /**
     * The groups a search shows: for an empty query (trimmed, lower case) a copy of the groups;
     * otherwise each group with only the exercises whose name contains the query, ignoring case,
     * and no group left empty.
     */
    public static List<Catalog> search(List<Catalog> groups, String query) {
        if (query.isEmpty()) {
            return new ArrayList<>(groups);
        }
        List<Catalog> found = new ArrayList<>();
        for (Catalog group : groups) {
            List<Exercise> exercises = new ArrayList<>();
            for (Exercise exercise : group.getExercises()) {
                String name = exercise.getLocalisedName();
                if (name != null && name.toLowerCase(Locale.getDefault()).contains(query)) {
                    exercises.add(exercise);
                }
            }
            if (!exercises.isEmpty()) {
                found.add(new Catalog(group.getMasterId(), group.getName(), exercises));
            }
        }
        return found;
    }
}
