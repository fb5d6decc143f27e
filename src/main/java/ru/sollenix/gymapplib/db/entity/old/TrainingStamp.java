package ru.sollenix.gymapplib.db.entity.old;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A training in the old flat format: its sets in order.
 */
public class TrainingStamp {

    private List<TrainingSet> trainingSetList;

    public TrainingStamp(List<TrainingSet> trainingSetList) {
        this.trainingSetList = trainingSetList;
    }

    public List<TrainingSet> getTrainingSetList() {
        return trainingSetList;
    }

    /**
     * The sets grouped by exercise id, exercises in the order of their first set.
     */
    public Map<Long, List<TrainingSet>> getTrainingSetExerciseMap() {
        Map<Long, List<TrainingSet>> map = new LinkedHashMap<>();
        for (TrainingSet set : trainingSetList) {
            List<TrainingSet> sets = map.get(set.getExerciseId());
            if (sets == null) {
                sets = new ArrayList<>();
                map.put(set.getExerciseId(), sets);
            }
            sets.add(set);
        }
        return map;
    }
}
