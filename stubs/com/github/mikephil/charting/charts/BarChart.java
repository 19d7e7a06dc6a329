package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

/**
 * Stand-in for the 1.x chart library's BarChart. It keeps the data it is given and draws one bar
 * an entry, scaled to the largest, in the set's colour. Setters that only style do
 * nothing: there is no animation, legend, label or value text.
 */
public class BarChart extends View {
    private final Paint paint = new Paint();
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null) {
            data.draw(canvas, paint, getWidth(), getHeight());
        }
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
    }

    public void setDrawValuesForWholeStack(boolean drawValuesForWholeStack) {
    }

    public void setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
    }

    public void setDrawUnitsInChart(boolean drawUnitsInChart) {
    }

    public void setDescription(String description) {
    }

    public void set3DEnabled(boolean is3DEnabled) {
    }

    public void setPinchZoom(boolean pinchZoom) {
    }

    public void setDrawVerticalGrid(boolean drawVerticalGrid) {
    }

    public void setDrawYValues(boolean drawYValues) {
    }

    public void setValueTextSize(float valueTextSize) {
    }

    public void setMaxVisibleValueCount(int maxVisibleValueCount) {
    }

    public void setDrawLegend(boolean drawLegend) {
    }
}
