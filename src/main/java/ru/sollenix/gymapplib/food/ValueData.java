package ru.sollenix.gymapplib.food;

import ru.sollenix.gymapplib.db.entity.Measure;

/**
 * One value of a sport food record: the amount, what it means and the measure (unit, wheel step
 * and maximum) it is entered in. A record's list of these is stored as JSON in one row.
 */
public class ValueData {

    private double value;
    private SportFoodMapping mapping;
    private Measure measure;

    public ValueData(double value, SportFoodMapping mapping, Measure measure) {
        this.value = value;
        this.mapping = mapping;
        this.measure = measure;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public SportFoodMapping getMapping() {
        return mapping;
    }

    public Measure getMeasure() {
        return measure;
    }

    @Override
    public String toString() {
        return "ValueData{value=" + value + ", mapping=" + mapping + "}";
    }
}
