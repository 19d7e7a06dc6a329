package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * Stand-in for the 1.x chart library's BarData: the x labels and the data sets. It draws one bar
 * an entry, in its set's colour, scaled to the largest value.
 */
public class BarData {
    final List<String> xVals;
    final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /**
     * Draws the bars into a width by height area, the tallest bar reaching the top.
     */
    public void draw(Canvas canvas, Paint paint, int width, int height) {
        float max = 0;
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.entries) {
                max = Math.max(max, entry.value);
            }
        }
        if (max <= 0 || xVals.isEmpty()) {
            return;
        }
        float slot = (float) width / xVals.size();
        for (BarDataSet set : dataSets) {
            float space = slot * set.barSpacePercent / 100f / 2f;
            paint.setColor(set.color);
            for (BarEntry entry : set.entries) {
                float left = entry.xIndex * slot;
                canvas.drawRect(left + space, height - height * entry.value / max,
                        left + slot - space, height, paint);
            }
        }
    }
}
