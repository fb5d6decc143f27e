package ru.sollenix.gymapplib.db.entity;

/**
 * An exercise of the catalog (master id set) or one the user added. technique_1..4 name the
 * drawables "i" + value; null, "" or "0" means no image.
 */
public class Exercise {

    private Long id;
    private String name;
    private String user_name;
    private String technique_1;
    private String technique_2;
    private String technique_3;
    private String technique_4;
    private byte[] techniqueBytes1;
    private boolean is_striked;
    private ExerciseType type;

    public Exercise(Long id, String name, String user_name, String technique_1,
                    String technique_2, String technique_3, String technique_4, byte[] techniqueBytes1,
                    boolean is_striked, ExerciseType type) {
        this.id = id;
        this.name = name;
        this.user_name = user_name;
        this.technique_1 = technique_1;
        this.technique_2 = technique_2;
        this.technique_3 = technique_3;
        this.technique_4 = technique_4;
        this.techniqueBytes1 = techniqueBytes1;
        this.is_striked = is_striked;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    /**
     * The built-in name; empty for exercises the user added.
     */
    public String getName() {
        return name;
    }

    public String getUser_name() {
        return user_name;
    }

    /**
     * The built-in name, or the user-given one when there is none.
     */
    public String getLocalisedName() {
        return name != null && !name.isEmpty() ? name : user_name;
    }

    public String getTechnique_1() {
        return technique_1;
    }

    public String getTechnique_2() {
        return technique_2;
    }

    public String getTechnique_3() {
        return technique_3;
    }

    public String getTechnique_4() {
        return technique_4;
    }

    public boolean isTechniqueBytes1Avaible() {
        return techniqueBytes1 != null && techniqueBytes1.length > 0;
    }

    public byte[] getTechniqueBytes1() {
        return techniqueBytes1;
    }

    public boolean getIs_striked() {
        return is_striked;
    }

    public ExerciseType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Exercise{id=" + id + ", name=" + getLocalisedName() + "}";
    }
}
