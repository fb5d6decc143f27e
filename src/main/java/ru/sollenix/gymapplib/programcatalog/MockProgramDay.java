/*
 * Holder filled by Gson for one day of the bundled catalog; programId links it to a catalog
 * program, and id is the key that day lookups match.
 */
package ru.sollenix.gymapplib.programcatalog;

/**
 * A training day of a catalog program.
 */
public class MockProgramDay {

    private Long id;
    private Long programId;
    private String name;
    private String description;

    public Long getId() {
        return id;
    }

    public Long getProgramId() {
        return programId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
