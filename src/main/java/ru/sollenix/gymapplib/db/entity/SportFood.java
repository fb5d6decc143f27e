/*
 * Read-only record whose constructor sets all ten fields and then offers only getters, so changing
 * a wheel setting means building a new instance. The first and second field groups mirror each
 * other, one group for each of the two values of an intake.
 */
package ru.sollenix.gymapplib.db.entity;

/**
 * A sport food definition: the measure, wheel step, wheel maximum and SportFoodMapping preset
 * name of each of its two values.
 */
public class SportFood {

    private Long id;
    private String name;
    /**
     * Boxed id of the Measure for the first value, so it may be null. The wheel step and maximum
     * next to it are primitive doubles and can never be null; an unset one simply reads 0.0.
     */
    private Long firstValueMeasureId;
    /**
     * Measure has setStep and setMax, which take numbers like this step and the maximum below.
     * Both are kept per value here, so the two values of one food can use different wheels.
     */
    private double firstValueWheelStep;
    private double firstValueMaxWheelValue;
    private String firstValuePresetName;
    /**
     * Same roles as the first value's id, step, maximum and preset name, applied to the second
     * value.
     */
    private Long secondValueMeasureId;
    private double secondValueWheelStep;
    private double secondValueMaxWheelValue;
    private String secondValuePresetName;

    public SportFood(Long id, String name,
                     Long firstValueMeasureId, double firstValueWheelStep, double firstValueMaxWheelValue, String firstValuePresetName,
                     Long secondValueMeasureId, double secondValueWheelStep, double secondValueMaxWheelValue, String secondValuePresetName) {
        this.id = id;
        this.name = name;
        this.firstValueMeasureId = firstValueMeasureId;
        this.firstValueWheelStep = firstValueWheelStep;
        this.firstValueMaxWheelValue = firstValueMaxWheelValue;
        this.firstValuePresetName = firstValuePresetName;
        this.secondValueMeasureId = secondValueMeasureId;
        this.secondValueWheelStep = secondValueWheelStep;
        this.secondValueMaxWheelValue = secondValueMaxWheelValue;
        this.secondValuePresetName = secondValuePresetName;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getFirstValueMeasureId() {
        return firstValueMeasureId;
    }

    public double getFirstValueWheelStep() {
        return firstValueWheelStep;
    }

    public double getFirstValueMaxWheelValue() {
        return firstValueMaxWheelValue;
    }

    public String getFirstValuePresetName() {
        return firstValuePresetName;
    }

    public Long getSecondValueMeasureId() {
        return secondValueMeasureId;
    }

    public double getSecondValueWheelStep() {
        return secondValueWheelStep;
    }

    public double getSecondValueMaxWheelValue() {
        return secondValueMaxWheelValue;
    }

    public String getSecondValuePresetName() {
        return secondValuePresetName;
    }
}
