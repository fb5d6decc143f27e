package ru.sollenix.gymapplib.programcatalog;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole bundled program catalog: programs, their days, the days' exercises, tags and the
 * program-to-tag links, each list in catalog order.
 */
public class MockProgramObject {

    @SerializedName("programs")
    private List<MockProgram> programList = new ArrayList<>();
    @SerializedName("days")
    private List<MockProgramDay> programDayList = new ArrayList<>();
    @SerializedName("exercises")
    private List<MockProgramExercise> mockProgramExercisesList = new ArrayList<>();
    @SerializedName("tags")
    private List<MockProgramTag> mockProgramTagList = new ArrayList<>();
    @SerializedName("programTags")
    private List<MockProgramToTag> mockProgramToTagList = new ArrayList<>();

    public List<MockProgram> getProgramList() {
        return programList;
    }

    public List<MockProgramDay> getProgramDayList() {
        return programDayList;
    }

    public List<MockProgramExercise> getMockProgramExercisesList() {
        return mockProgramExercisesList;
    }

    public List<MockProgramTag> getMockProgramTagList() {
        return mockProgramTagList;
    }

    public List<MockProgramToTag> getMockProgramToTagList() {
        return mockProgramToTagList;
    }

    /**
     * Returns null when the catalog has no program with this id.
     */
    public MockProgram getProgramById(Long id) {
        for (MockProgram program : programList) {
            if (program.getId().equals(id)) {
                return program;
            }
        }
        return null;
    }

    /**
     * Returns null when the catalog has no day with this id, e.g. a day of a user's program.
     */
    public MockProgramDay getProgramDayById(Long dayId) {
        for (MockProgramDay day : programDayList) {
            if (day.getId().equals(dayId)) {
                return day;
            }
        }
        return null;
    }

    /**
     * The exercise ids (catalog master ids) of one day in catalog order; empty for an unknown day.
     */
    public List<Long> extractExerciseIdFromProgramDay(Long dayId) {
        List<Long> exerciseIds = new ArrayList<>();
        for (MockProgramExercise exercise : mockProgramExercisesList) {
            if (exercise.getDayId().equals(dayId)) {
                exerciseIds.add(exercise.getExerciseId());
            }
        }
        return exerciseIds;
    }
}
