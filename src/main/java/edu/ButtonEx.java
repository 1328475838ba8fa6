/*
 * A Button that centres its left compound drawable together with its text. Before the normal
 * drawing, it measures the combined width of drawable, padding and text. It then shrinks the
 * drawing area with right padding and shifts the canvas right by half the leftover space.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonEx extends Button {
    public ButtonEx(Context context) {
        super(context);
    }

    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawable = drawables[0];
            if (drawable != null) {
                // Width of the visible content: text width plus the drawable's intrinsic width
                // plus the gap between them.
                float contentWidth = (getPaint().measureText(getText().toString()) + drawable.getIntrinsicWidth()) + getCompoundDrawablePadding();
                // Example: a 200 px wide button with 120 px of content gets 80 px of right padding
                // and is shifted 40 px right, leaving 40 px of space on each side.
                setPadding(0, 0, (int)( getWidth() - contentWidth), 0);
                canvas.translate((getWidth() - contentWidth)/2.0F, 0.0F);
            }
        }
        super.onDraw(canvas);
    }
}
