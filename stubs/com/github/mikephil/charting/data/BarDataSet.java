package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for the 1.x chart library's BarDataSet: the entries, the colour their bars are drawn
 * in and the share of each slot left free between bars.
 */
public class BarDataSet {
    final List<BarEntry> entries;
    int color = 0xff000000;
    float barSpacePercent;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public void setBarSpacePercent(float barSpacePercent) {
        this.barSpacePercent = barSpacePercent;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
