package ru.sollenix.gymapplib.programcatalog;

/**
 * A catalog tag. Type 1 tags head a program category; higher types describe a program (see
 * ProgramUtils). Screens use tags as map keys by identity.
 */
public class MockProgramTag {

    private Long id;
    private Integer typeId;
    private String name;

    public MockProgramTag() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
