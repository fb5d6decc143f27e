package ru.sollenix.gymapplib.utils;

import java.text.DecimalFormat;
import java.util.List;

import ru.sollenix.gymapplib.food.ValueData;

/**
 * Texts of recorded values for messages.
 */
public class FormatUtils {

    /**
     * "value unit, value unit" of a sport food record, e.g. "30 grams, 120 kcal". A value without a
     * measure is shown alone.
     */
    public static String getPrettyValues(List<ValueData> values) {
        StringBuilder result = new StringBuilder();
        for (ValueData valueData : values) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(formatNumber(valueData.getValue()));
            if (valueData.getMeasure() != null && valueData.getMeasure().getLocalisedName() != null) {
                result.append(' ').append(valueData.getMeasure().getLocalisedName());
            }
        }
        return result.toString();
    }

    /**
     * At most two decimals and none for whole numbers: 60.0 gives "60", 132.277 gives "132.28".
     */
    static String formatNumber(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
