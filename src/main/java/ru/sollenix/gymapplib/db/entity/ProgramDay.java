/*
 * Mutable holder for a program day. It is built either all at once by the full constructor, or
 * empty by the no-argument constructor and then filled through the setters.
 */
package ru.sollenix.gymapplib.db.entity;

/**
 * A day of a user's program. A day without id is inserted by WRITE.replaceProgramDay.
 */
public class ProgramDay {

    /**
     * Stays null on a day built empty until setId is called, so callers must not unbox it before
     * then.
     */
    private Long id;
    private Long programId;
    private String name;
    private String description;
    /**
     * Boxed, so it is null on a day built with the empty constructor and no setSortId call.
     */
    private Long sortId;

    public ProgramDay() {
    }

    public ProgramDay(Long id, Long programId, String name, String description, Long sortId) {
        this.id = id;
        this.programId = programId;
        this.name = name;
        this.description = description;
        this.sortId = sortId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProgramId() {
        return programId;
    }

    public void setProgramId(Long programId) {
        this.programId = programId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name unchanged, with no fallback, unlike the localised names of Program and
     * Exercise.
     */
    public String getLocalisedName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getSortId() {
        return sortId;
    }

    public void setSortId(Long sortId) {
        this.sortId = sortId;
    }
}
