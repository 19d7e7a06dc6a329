package com.github.mikephil.charting.utils;

/**
 * Stand-in for the 1.x chart library's x-axis labels. Its setters only style, and the stand-in
 * draws no labels, so they do nothing.
 */
public class XLabels {

    public enum XLabelPosition {
        BOTTOM
    }

    public void setPosition(XLabelPosition position) {
    }

    public void setCenterXLabelText(boolean centerXLabelText) {
    }

    public void setSpaceBetweenLabels(int spaceBetweenLabels) {
    }
}
