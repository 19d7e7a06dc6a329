/*
 * setAdapter must come first, since each selection drops the shown view and asks the adapter anew,
 * with no view to reuse; setFlowIndicator sends the current selection at once.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for ViewFlow, a horizontal pager: it shows the adapter's view for the selected
 * position, and on each selection tells its listener and its title indicator. There is no swipe.
 */
public class ViewFlow extends FrameLayout {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int selectedPosition;
    private View selectedView;
    private ViewSwitchListener viewSwitchListener;
    private TitleFlowIndicator indicator;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        this.adapter = adapter;
        setSelection(initialPosition);
    }

    public void setSelection(int position) {
        selectedPosition = position;
        removeAllViews();
        selectedView = adapter.getView(position, null, this);
        addView(selectedView);
        if (viewSwitchListener != null) {
            viewSwitchListener.onSwitched(selectedView, position);
        }
        if (indicator != null) {
            indicator.onSwitched(selectedView, position);
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void setFlowIndicator(TitleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.onSwitched(selectedView, selectedPosition);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        viewSwitchListener = listener;
    }
}
