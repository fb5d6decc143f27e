package ru.sollenix.gymapplib.programcatalog;

/**
 * Links a catalog program to one of its tags.
 */
public class MockProgramToTag {

    private Long programId;
    private Long tagId;

    public Long getProgramId() {
        return programId;
    }

    public Long getTagId() {
        return tagId;
    }
}
