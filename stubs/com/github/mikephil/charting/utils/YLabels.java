package com.github.mikephil.charting.utils;

/**
 * Stand-in for the 1.x chart library's y-axis labels. Its setters only style, and the stand-in
 * draws no labels, so they do nothing.
 */
public class YLabels {

    public enum YLabelPosition {
        BOTH_SIDED
    }

    public void setPosition(YLabelPosition position) {
    }

    public void setFormatter(ValueFormatter formatter) {
    }
}
