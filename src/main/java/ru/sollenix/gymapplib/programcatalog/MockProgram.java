package ru.sollenix.gymapplib.programcatalog;

/**
 * A program of the bundled catalog. The photo is a path such as "img/programs/first_steps.jpg";
 * screens show the drawable named "i" plus its file name without extension.
 */
public class MockProgram {

    private Long id;
    private String name;
    private String photo;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
