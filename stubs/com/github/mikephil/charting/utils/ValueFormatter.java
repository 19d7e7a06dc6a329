package com.github.mikephil.charting.utils;

/**
 * Stand-in for the 1.x chart library's ValueFormatter: turns a value into its label.
 */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
