package com.github.mikephil.charting.data;

/**
 * Stand-in for the 1.x chart library's BarEntry: one bar's value at an x index.
 */
public class BarEntry {
    final float value;
    final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
