package ru.sollenix.gymapplib.customview.itemadapter.item;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.old.TrainingSet;

/**
 * The sets of one exercise of a training stamp, headed by their time rather than the exercise.
 */
public class TrainingSetTimeNamedItem implements Item {

    private final List<TrainingSet> sets;

    public TrainingSetTimeNamedItem(List<TrainingSet> sets) {
        this.sets = sets;
    }
}
