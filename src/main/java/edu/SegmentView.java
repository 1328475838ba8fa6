/*
 * A horizontal row of equally wide text tabs, built from a string array, with one tab highlighted.
 * setSelectedIndex only recolours the tabs; a tap runs onClick, which selects the tab and reports
 * its index to the listener only when the selection changes. Setting the index from code never
 * calls the listener.
 */
package edu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

/**
 * A row of tabs of which one is selected; tapping another tab selects it and reports its index.
 */
public class SegmentView extends LinearLayout implements View.OnClickListener {

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int index);
    }

    public OnSegmentChangedListener listener;
    /**
     * Not checked against the tab count; an index outside it simply highlights no tab.
     */
    public int selectedIndex;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTexts(String[] texts) {
        // Rebuilding from scratch drops the old tabs, and the saved selectedIndex is applied again
        // to the new ones.
        removeAllViews();
        for (String text : texts) {
            TextView tab = new TextView(getContext());
            tab.setText(text);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectedIndex(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        int accent = getResources().getColor(R.color.a);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == index ? accent : Color.TRANSPARENT);
            tab.setTextColor(i == index ? Color.WHITE : accent);
        }
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The tab's position among the children is its index in the texts array.
        int index = indexOfChild(view);
        if (index != selectedIndex) {
            setSelectedIndex(index);
            if (listener != null) {
                listener.onSegmentChanged(index);
            }
        }
    }
}
