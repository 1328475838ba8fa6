package edu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one adapter page at a time; a horizontal swipe or showNext moves to the neighbouring page.
 * Each page is a fresh view from the adapter and is the pager's only child.
 */
public class ViewPager extends FrameLayout {

    public interface OnViewSwitchListener {
        void onViewSwitch(View view, int position);
    }

    public interface OnViewEndListener {
        void onViewEnd();
    }

    public Adapter adapter;
    /**
     * Starts at -1, so no page is shown until setAdapter, setSelection or show runs.
     */
    public int position = -1;
    public View selectedView;
    public OnViewSwitchListener switchListener;
    public OnViewEndListener endListener;
    /**
     * In pixels, scaled for the display. A sideways move must go past it before the pager takes
     * the gesture.
     */
    public final int touchSlop;
    public float downX;
    public float downY;

    // A change in the adapter's data redraws the current page.
    public final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // While no page is shown, position is -1, which clamps to page 0 once the adapter has
            // items.
            show(position);
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The observer is unregistered from the old adapter first, so its changes no longer redraw
     * this pager. A null adapter clears the page and sets position to -1.
     */
    public void setAdapter(Adapter adapter, int position) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        show(position);
    }

    /**
     * -1 while the adapter is empty.
     */
    public int getSelectedItemPosition() {
        return position;
    }

    public View getSelectedView() {
        return selectedView;
    }

    public void setSelection(int position) {
        show(position);
    }

    /**
     * On the last page this reports the end instead.
     */
    public void showNext() {
        if (adapter != null && position + 1 < adapter.getCount()) {
            show(position + 1);
        } else if (endListener != null) {
            endListener.onViewEnd();
        }
    }

    /**
     * On the first page this does nothing; there is no listener for the start.
     */
    public void showPrevious() {
        if (position > 0) {
            show(position - 1);
        }
    }

    public void setOnViewSwitchListener(OnViewSwitchListener listener) {
        switchListener = listener;
    }

    public void setOnViewEndListener(OnViewEndListener listener) {
        endListener = listener;
    }

    /**
     * Shows the page at position, clamped to the adapter; reports it to the switch listener.
     */
    public final void show(int position) {
        // Runs before the count check, so a null or empty adapter leaves no stale page on screen.
        removeAllViews();
        selectedView = null;
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            this.position = -1;
            return;
        }
        this.position = Math.max(0, Math.min(position, count - 1));
        // A null convertView means the adapter builds a new view every time; the previous page is
        // never reused.
        selectedView = adapter.getView(this.position, null, this);
        addView(selectedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (switchListener != null) {
            switchListener.onViewSwitch(selectedView, this.position);
        }
    }

    // Takes over the touch once it moves further sideways than up or down.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - downX);
            // Returning true sends the rest of the gesture to onTouchEvent. downX and downY come
            // from the ACTION_DOWN seen here.
            return dx > touchSlop && dx > Math.abs(event.getY() - downY);
        }
        return false;
    }

    // A swipe of a sixth of the width turns the page.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // With a width of 600 the threshold is 100 px: a left swipe (negative dx) longer than
            // that goes forward, a right one goes back.
            if (dx < -getWidth() / 6f) {
                showNext();
            } else if (dx > getWidth() / 6f) {
                showPrevious();
            }
        }
        // Returns true even for ACTION_DOWN; otherwise the later ACTION_UP would not arrive here.
        return true;
    }
}
