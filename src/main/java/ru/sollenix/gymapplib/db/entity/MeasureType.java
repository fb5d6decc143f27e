package ru.sollenix.gymapplib.db.entity;

/**
 * How a measure's values are entered and shown. Temporal values are milliseconds.
 */
public enum MeasureType {
    Numeric,
    Temporal
}
