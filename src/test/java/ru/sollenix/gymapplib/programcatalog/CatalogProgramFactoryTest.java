/*
 * Checks the built-in program catalog against itself, against ProgramCategory, against string
 * resources and against the seeded database. Each test instance fetches the catalog once, and the
 * factory must hand back that same object. Days and day exercises must keep catalog order, and
 * unknown ids must find nothing. Every category except MY_PROGRAM must have a header tag of type 1
 * that maps back to it, and exactly one category may be blocked. Each descriptive tag's label must
 * equal exactly one value of the tag enum picked by its type.
 */
package ru.sollenix.gymapplib.programcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.program.DaysPerWeek;
import ru.sollenix.gymapplib.db.entity.program.MainGoalTag;
import ru.sollenix.gymapplib.db.entity.program.TargetGender;
import ru.sollenix.gymapplib.db.entity.program.TrainingLevel;
import ru.sollenix.gymapplib.db.entity.program.WorkoutType;

@RunWith(RobolectricTestRunner.class)
public class CatalogProgramFactoryTest {

    /**
     * The catalog is fetched once per test instance. The assertSame below shows the factory
     * returns the same cached object on every call.
     */
    private final MockProgramObject catalog = CatalogProgramFactory.getInstance().fetchMockProgramObject();

    @Test
    public void programDaysAndDayExercisesComeInCatalogOrder() {
        assertSame(catalog, CatalogProgramFactory.getInstance().fetchMockProgramObject());
        List<Long> dayIds = new ArrayList<>();
        for (MockProgramDay day : catalog.getProgramDayList()) {
            // Collects the day ids of program 1001 in list order, so the assertion checks order as
            // well as content.
            if (day.getProgramId().equals(1001L)) dayIds.add(day.getId());
        }
        assertEquals(Arrays.asList(10011L, 10012L), dayIds);
        // Exercise ids come back in the day's order: 13, 1, 5, 16.
        assertEquals(Arrays.asList(13L, 1L, 5L, 16L), catalog.extractExerciseIdFromProgramDay(10011L));
        assertEquals("Full body start", catalog.getProgramById(1001L).getName());
        assertEquals(Long.valueOf(1001L), catalog.getProgramDayById(10012L).getProgramId());
    }

    @Test
    public void unknownIdsFindNothing() {
        // Id 7 matches no program and no day. The lookups return null and the extraction returns
        // an empty list, while ProgramCategory.valueOf throws IllegalArgumentException instead.
        assertNull(catalog.getProgramById(7L));
        assertNull(catalog.getProgramDayById(7L));
        assertTrue(catalog.extractExerciseIdFromProgramDay(7L).isEmpty());
        try {
            ProgramCategory.valueOf(7L);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void categoriesHaveHeaderTagsAndOnlyOneIsBlocked() {
        // Id 0 maps to MY_PROGRAM, which is also the first constant.
        assertSame(ProgramCategory.MY_PROGRAM, ProgramCategory.valueOf(0L));
        assertEquals(0, ProgramCategory.MY_PROGRAM.ordinal());
        int blocked = 0;
        for (ProgramCategory category : ProgramCategory.values()) {
            if (category == ProgramCategory.MY_PROGRAM) continue;
            // A category's first tag id is its header tag.
            Long headerId = category.getProgramTagIds().get(0);
            boolean header = false;
            for (MockProgramTag tag : catalog.getMockProgramTagList()) {
                // The |= keeps header true once any tag has this id and type 1.
                header |= tag.getId().equals(headerId) && tag.getTypeId() == 1;
            }
            assertTrue(category.name(), header);
            // valueOf on the header id must return the category itself, so the two mappings agree.
            assertSame(category, ProgramCategory.valueOf(headerId));
            if (category.getBlock()) blocked++;
        }
        assertEquals(1, blocked);
    }

    /** ProgramActivity copies a catalog program's tags into a TagTable by comparing label texts. */
    @Test
    public void everyDescriptiveTagMatchesOneTagTableValue() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> orders = new ArrayList<>();
        for (MockProgramTag tag : catalog.getMockProgramTagList()) {
            // Tags of type 0 and 1 are skipped; only descriptive tags are checked.
            if (tag.getTypeId() <= 1) continue;
            String text = context.getString(ProgramUtils.toPrettyTagNameId(tag.getId().intValue()));
            // The type's order picks the enum to compare with: 2 MainGoalTag, 3 TrainingLevel, 4
            // WorkoutType, 5 DaysPerWeek, and any other order TargetGender.
            int order = ProgramUtils.getTypeNameIdOrder(tag.getTypeId());
            if (!orders.contains(order)) orders.add(order);
            Enum<?>[] values = order == 2 ? MainGoalTag.values() : order == 3 ? TrainingLevel.values()
                    : order == 4 ? WorkoutType.values() : order == 5 ? DaysPerWeek.values() : TargetGender.values();
            int matches = 0;
            for (Enum<?> value : values) {
                String label = context.getString(labelOf(value));
                // For order 6 the tag's own name is compared; for every other order its pretty
                // resource text is. The assertion below requires exactly one matching enum label.
                if (label.equals(order == 6 ? tag.getName() : text)) matches++;
            }
            assertEquals(tag.getName(), 1, matches);
        }
        // Five distinct orders must occur, so every enum in the chain above is exercised.
        assertEquals(5, orders.size());
        try {
            // Tag id 1 has no pretty name, so the lookup throws IllegalArgumentException.
            ProgramUtils.toPrettyTagNameId(1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void catalogExercisesExistInTheSeededDatabase() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        for (MockProgramExercise exercise : catalog.getMockProgramExercisesList()) {
            // Every exercise the catalog references must be found by its master id in the seeded
            // database.
            assertNotNull("exercise " + exercise.getExerciseId(),
                    db.READ.getExerciseFromCatalogByMasterId(exercise.getExerciseId()));
        }
    }

    /**
     * Returns the string resource of a tag enum value. Any enum other than the first four falls
     * through to the TargetGender cast.
     */
    private static int labelOf(Enum<?> value) {
        if (value instanceof MainGoalTag) return ((MainGoalTag) value).getStringResId();
        if (value instanceof TrainingLevel) return ((TrainingLevel) value).getStringResId();
        if (value instanceof WorkoutType) return ((WorkoutType) value).getStringResId();
        if (value instanceof DaysPerWeek) return ((DaysPerWeek) value).getStringResId();
        return ((TargetGender) value).getStringResId();
    }
}
