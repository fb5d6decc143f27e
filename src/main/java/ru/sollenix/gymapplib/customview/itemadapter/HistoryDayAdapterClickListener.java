package ru.sollenix.gymapplib.customview.itemadapter;

/**
 * Actions of a calendar day's rows (HistoryDayAdapter) that the day page carries out: besides the
 * exercise entry actions, adding, editing and removing single sets, adding exercises to a training
 * and deleting a training.
 */
public interface HistoryDayAdapterClickListener extends HistoryAdapterClickListener {

    void clickAddTrainingSet(Long tteId);

    void clickRemoveTrainingSet(Long setId);

    void clickEditTrainingSet(Long setId);

    void clickAddTrainingToExercises(Long trainingId);

    void clickDeleteTraining(Long trainingId);
}
