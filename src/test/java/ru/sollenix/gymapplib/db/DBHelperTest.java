/*
 * Exercises DBHelper's READ, WRITE and CFG parts against the seeded database: trainings with sets,
 * config defaults, the catalog and sport food seed, and a program copy with its days. setUp sets
 * dayStart to a local midnight and dayEnd to the next one. trainingWithTwoSets builds a training
 * at 14:00 with one exercise and two sets at 15:00 and 16:00; the first two tests read it back and
 * delete it.
 */
package ru.sollenix.gymapplib.db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.entity.program.TagTable;
import ru.sollenix.gymapplib.db.entity.program.TargetGender;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.food.ValueData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;
    private long dayStart;
    private long dayEnd;

    @Before
    public void setUp() {
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        dayStart = c.getTimeInMillis();
        // Calendar.add advances one calendar day rather than adding a fixed count of milliseconds.
        c.add(Calendar.DAY_OF_YEAR, 1);
        dayEnd = c.getTimeInMillis();
    }

    private Long trainingWithTwoSets() {
        // The training is stamped 14:00 on that day.
        Long trId = db.WRITE.insertTraining(0L, 0L, dayStart + 14 * 3600_000L, "without routine", 1L);
        // The sort position is the current exercise count, 0 for a new training, so the exercise
        // goes last.
        TrainingToExercise tte = new TrainingToExercise(null, 1L, trId, db.READ.getTrainingToExerciseCount(trId), false, null, null);
        db.WRITE.insertTrainingToExercise(tte);
        // Two sets an hour apart: 60 by 10, then 65 by 8.
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), dayStart + 15 * 3600_000L, 60.0, 10.0));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), dayStart + 16 * 3600_000L, 65.0, 8.0));
        return trId;
    }

    @Test
    public void trainingSetsAreReadBackForTheirDayOnly() {
        trainingWithTwoSets();
        // The interval query returns the day's single training with its exercise and sets nested
        // inside it.
        List<Training> day = db.READ.getTrainingStampInIntervalWithTrainingSet(dayStart, dayEnd);
        assertEquals(1, day.size());
        List<TrainingExSet> sets = day.get(0).getTrainingToExerciseList().get(0).getTrainingSets();
        assertEquals(2, sets.size());
        // Sets come back in insertion order, so index 1 is the 65.0 set.
        assertEquals(65.0, sets.get(1).getValue1(), 0);
        assertEquals(1L, db.READ.getClosedTrainingCount());
        // The next day's interval finds nothing, so trainings outside the range are excluded.
        assertTrue(db.READ.getTrainingStampInIntervalWithTrainingSet(dayEnd, dayEnd + 86400_000L).isEmpty());
    }

    @Test
    public void removingATrainingRemovesItsSets() {
        Long trId = trainingWithTwoSets();
        TrainingExSet set = db.READ.getTrainingStampInIntervalWithTrainingSet(dayStart, dayEnd).get(0)
                .getTrainingToExerciseList().get(0).getTrainingSets().get(0);
        // The set id is read before removal, so the test can check that the set row is removed
        // with its training.
        db.WRITE.removeTraining(trId);
        assertNull(db.READ.getTrainingById(trId));
        assertNull(db.READ.getTrainingExSetById(set.getId()));
    }

    @Test
    public void configReturnsDefaultForMissingKey() {
        // A missing key with no default gives null; with a default, the default is returned until
        // put stores a value.
        assertNull(db.CFG.get(SettingName.USER_TOKEN));
        assertEquals(Long.valueOf(0L), db.CFG.get(SettingName.START_COUNT, 0L));
        db.CFG.put(SettingName.START_COUNT, 1L);
        assertEquals(Long.valueOf(1L), db.CFG.get(SettingName.START_COUNT, 0L));
    }

    @Test
    public void seedAndProgramCopy() {
        List<Catalog> catalogs = db.READ.getCatalogList();
        // The first catalog in the seed has master id 321 and more than one exercise.
        assertEquals(Long.valueOf(321L), catalogs.get(0).getMasterId());
        assertTrue(catalogs.get(0).getExercises().size() > 1);
        assertEquals(MeasureType.Temporal, db.READ.getMeasuresInExercise(17L).get(0).getType());
        SportFood food = db.READ.getSportFoodByMasterId(1L);
        List<ValueData> values = Arrays.asList(
                new ValueData(30, SportFoodMapping.valueOf(food.getFirstValuePresetName()), db.READ.getMeasureById(food.getFirstValueMeasureId())),
                new ValueData(120, SportFoodMapping.valueOf(food.getSecondValuePresetName()), db.READ.getMeasureById(food.getSecondValueMeasureId())));
        // Stamped one second after dayStart so the value falls inside the day's interval.
        db.WRITE.insertSportFoodValue(new SportFoodValue(null, values, null, food.getId(), new Date(dayStart + 1000)));
        assertEquals(120, db.READ.getSportFoodValuesInInterval(dayStart, dayEnd).get(0).getValues().get(1).getValue(), 0);

        TagTable tags = new TagTable();
        // The first TargetGender constant is stored and compared after the program is read back.
        tags.setTargetGender(TargetGender.values()[0]);
        // The program is stored as "Copy" with a one-byte blob and the tag table; the returned id
        // is used for the day and exercise inserts.
        long prId = db.WRITE.replaceProgram(db.getWritableDatabase(), null, "Copy", null, false, false, null, 0L, new byte[]{1}, tags);
        ProgramDay day = new ProgramDay();
        day.setProgramId(prId);
        day.setName("Day 1");
        // The sort id comes from the current day count, which is 0 for the new program.
        day.setSortId((long) db.READ.getProgramDayCount(prId));
        Long dayId = db.WRITE.replaceProgramDay(day);
        db.WRITE.insertExerciseInProgramDayAtEnd(dayId, 1L);
        db.WRITE.insertExerciseInProgramDayAtEnd(dayId, 4L);
        // insertExerciseInProgramDayAtEnd appends, so exercise 4, added second, is at index 1.
        assertEquals(4L, (long) db.READ.getExerciseIdsInTraining(dayId).get(1));
        Program program = db.READ.getProgramById(prId);
        assertEquals(TargetGender.values()[0], program.getTagTable().getTargetGender());
        // Removing the program also removes its days and their exercise links.
        db.WRITE.removeProgram(prId);
        assertNull(db.READ.getProgramDayById(dayId));
        assertTrue(db.READ.getExerciseIdsInTraining(dayId).isEmpty());
    }
}
