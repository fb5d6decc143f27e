/*
 * Draws values as a polyline with a dot on each, scaled to fit the padded view. setValues stores
 * the list and invalidates; onDraw insets the bounds by the dot radius so edge dots aren't
 * clipped, finds the minimum and maximum, and maps each index to x and each value to y.
 */
package ru.sollenix.gymapplib.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain line graph: the values left to right at equal steps, scaled between their minimum
 * (bottom) and maximum (top), each marked with a dot.
 */
public class GraphView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so onDraw returns early until setValues supplies data.
     */
    private List<Double> values = new ArrayList<>();

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setColor(Color.rgb(0xE6, 0x51, 0x00));
    }

    public void setValues(List<Double> values) {
        this.values = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.isEmpty()) return;
        float radius = 4 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + radius;
        float top = getPaddingTop() + radius;
        // The span between the first and last dot centres, after padding and one radius are taken
        // off each side.
        float width = getWidth() - getPaddingRight() - radius - left;
        float height = getHeight() - getPaddingBottom() - radius - top;

        double min = values.get(0);
        double max = values.get(0);
        for (Double value : values) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        // Equal values (or a single one) are drawn as a flat line in the middle.
        double range = max - min;
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < values.size(); i++) {
            // Five values on a 400 px span put x at left plus 0, 100, 200, 300 and 400; a lone
            // value sits in the middle, which also avoids dividing by zero.
            float x = values.size() == 1 ? left + width / 2 : left + width * i / (values.size() - 1);
            // Canvas y grows downward, so max maps to top and min to top plus height; with min 60
            // and max 80, a value of 70 lands at top plus height/2.
            float y = range == 0 ? top + height / 2 : top + (float) ((max - values.get(i)) / range) * height;
            // The first point has no predecessor, so lines start from the second point.
            if (i > 0) {
                canvas.drawLine(prevX, prevY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, radius, dotPaint);
            prevX = x;
            prevY = y;
        }
    }
}
