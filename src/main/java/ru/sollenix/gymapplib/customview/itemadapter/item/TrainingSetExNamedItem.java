package ru.sollenix.gymapplib.customview.itemadapter.item;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.old.TrainingSet;

/**
 * The sets of one exercise of a training stamp, headed by the exercise.
 */
public class TrainingSetExNamedItem implements Item {

    private final Exercise exercise;
    private final List<TrainingSet> sets;

    public TrainingSetExNamedItem(Exercise exercise, List<TrainingSet> sets) {
        this.exercise = exercise;
        this.sets = sets;
    }
}
