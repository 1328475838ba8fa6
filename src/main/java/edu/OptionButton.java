package edu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

/**
 * The round marker in front of an option (letter A, B, ...) or one numbered cell of the answer
 * sheet (type -1). Its state is drawn by the background colour: 0 normal, 1 selected, 2 right,
 * 3 wrong, 4 half right (a right option the user missed).
 */
public class OptionButton extends TextView {
    public int type;
    public int index;
    public int state;
    public final GradientDrawable background = new GradientDrawable();

    public OptionButton(Context context) {
        this(context, null);
    }

    public OptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The minimum size is 32dp, e.g. 84px at density 2.625.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        setGravity(Gravity.CENTER);
        setBackground(background);
        setNormal();
    }

    /**
     * -1 is an answer-sheet cell showing a number; 2 and 3 (multiple choice) get square corners,
     * every other type a circle.
     */
    public void setType(int type) {
        this.type = type;
        background.setShape(type == 2 || type == 3 ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        // The corner radius shows only on the rectangle shape. Ovals ignore it.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        // The text is re-applied because type -1 switches it from a letter to a number.
        setIndex(index);
    }

    public void setIndex(int index) {
        this.index = index;
        // Index 2 shows "C", or "3" on an answer-sheet cell.
        setText(type == -1 ? String.valueOf(index + 1) : String.valueOf((char) ('A' + index)));
    }

    public void setNormal() {
        show(0, 0, getResources().getColor(R.color.k));
    }

    public void setSelected() {
        show(1, getResources().getColor(R.color.a), 0);
    }

    public void setRight() {
        show(2, 0xFF43A047, 0);
    }

    public void setWrong() {
        show(3, 0xFFE53935, 0);
    }

    public void setHalfRight() {
        show(4, 0, 0xFF43A047);
    }

    /**
     * Flips between selected and normal; isSelected() follows.
     */
    public void toggle() {
        if (isSelected()) {
            setNormal();
        } else {
            setSelected();
        }
    }

    /**
     * A filled state (fill != 0) has white text; an outlined one draws ring and text in line.
     */
    public final void show(int state, int fill, int line) {
        this.state = state;
        // The view's own selected flag is kept in step so that toggle() works. States 2 to 4 count
        // as unselected.
        super.setSelected(state == 1);
        background.setColor(fill);
        // The stroke is about 1dp, rounded: density 2.625 gives 3px.
        background.setStroke((int) (getResources().getDisplayMetrics().density + 0.5f), fill != 0 ? fill : line);
        setTextColor(fill != 0 ? Color.WHITE : line);
    }
}
