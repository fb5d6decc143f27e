package ru.sollenix.gymapplib.db.entity;

/**
 * A unit a value is recorded in (weight, reps, time...). Step and max are wheel settings that
 * callers set on the in-memory copy only.
 */
public class Measure {

    private String name;
    private MeasureType type;
    private double step;
    private double max;

    public Measure(String name, MeasureType type) {
        this.name = name;
        this.type = type;
    }

    public String getLocalisedName() {
        return name;
    }

    public MeasureType getType() {
        return type;
    }

    public void setType(MeasureType type) {
        this.type = type;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public void setMax(double max) {
        this.max = max;
    }
}
