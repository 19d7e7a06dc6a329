package org.taptwo.android.widget;

/**
 * Stand-in for ViewFlow's TitleProvider: the title of each position.
 */
public interface TitleProvider {
    String getTitle(int position);
}
