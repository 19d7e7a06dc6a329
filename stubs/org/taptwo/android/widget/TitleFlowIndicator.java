package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for ViewFlow's TitleFlowIndicator: a text view that shows the title provider's title
 * for the position that its ViewFlow shows.
 */
public class TitleFlowIndicator extends TextView {
    private TitleProvider titleProvider;

    public TitleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The selected title takes selectedColor; the stand-in shows no other title, so the second
     * colour and the attributes go unused.
     */
    public void setColor(Context context, AttributeSet attrs, int selectedColor, int otherColor) {
        setTextColor(selectedColor);
    }

    public void setTitleProvider(TitleProvider titleProvider) {
        this.titleProvider = titleProvider;
    }

    void onSwitched(View view, int position) {
        if (titleProvider != null) {
            setText(titleProvider.getTitle(position));
        }
    }
}
