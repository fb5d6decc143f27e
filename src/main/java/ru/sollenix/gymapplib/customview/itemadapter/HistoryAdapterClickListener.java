package ru.sollenix.gymapplib.customview.itemadapter;

/**
 * Actions on an exercise entry of a history list (a TrainingToExercise row) that its host carries
 * out: saving the entry's comment and deleting all of its sets.
 */
public interface HistoryAdapterClickListener {

    void clickEditTteComment(Long tteId, String text);

    void clickRemoveTrainingSetListFromStamp(Long tteId);
}
