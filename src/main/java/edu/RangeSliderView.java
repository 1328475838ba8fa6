/*
 * Draws a horizontal track with rangeCount evenly spaced dots and a larger thumb on currentIndex,
 * and moves the thumb by touch. stepX gives the x position of any step and is shared by drawing
 * and touch handling. A touch is snapped to the nearest step; only a change of step redraws and
 * calls the listener, while setInitialIndex moves the thumb silently.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beikaobaodian.cehui_53.R;

/**
 * A slider that stops on rangeCount steps (the font sizes); moving the thumb to another step
 * reports the step index.
 */
public class RangeSliderView extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(int index);
    }

    public int rangeCount = 5;
    public int currentIndex;
    public OnRangeChangedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels (8dp); the dots use a third of it and the track line a quarter.
     */
    public final float radius;

    public RangeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 4);
    }

    /**
     * Sets the step without reporting it.
     */
    public void setInitialIndex(int index) {
        // Out-of-range values are clamped to 0..rangeCount-1.
        currentIndex = Math.max(0, Math.min(index, rangeCount - 1));
        invalidate();
    }

    public void setOnSlideListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Steps are spread between the left and right padding inset by the radius so the thumb is not
     * clipped at either end. Width 200, no padding, radius 8: left 8, right 192, and index 2 of 5
     * lands at 8 + 184 * 2 / 4 = 100.
     */
    public final float stepX(int index) {
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        return left + (right - left) * index / (rangeCount - 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(getResources().getColor(R.color.k));
        canvas.drawLine(stepX(0), y, stepX(rangeCount - 1), y, paint);
        for (int i = 0; i < rangeCount; i++) {
            canvas.drawCircle(stepX(i), y, radius / 3, paint);
        }
        paint.setColor(getResources().getColor(R.color.a));
        canvas.drawCircle(stepX(currentIndex), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float step = stepX(1) - stepX(0);
        // Before layout the width is 0 and the step distance is negative, so the current index is
        // kept. Otherwise the touch x is rounded to the nearest step and then clamped.
        int index = step <= 0 ? currentIndex : Math.round((event.getX() - stepX(0)) / step);
        index = Math.max(0, Math.min(index, rangeCount - 1));
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(index);
            }
        }
        // Every event, including down and move, is consumed so the view keeps receiving the rest
        // of the gesture.
        return true;
    }
}
