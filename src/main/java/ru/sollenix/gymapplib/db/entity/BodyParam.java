package ru.sollenix.gymapplib.db.entity;

/**
 * A body measurement kind (weight, waist...): a preset one or one the user added (custom).
 */
public class BodyParam {

    private Long id;
    private String name;
    private String unit;
    private boolean custom;

    public BodyParam(Long id, String name, String unit, boolean custom) {
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.custom = custom;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isCustom() {
        return custom;
    }
}
