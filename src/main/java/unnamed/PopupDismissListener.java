package unnamed;

import android.os.SystemClock;
import android.widget.PopupWindow;

import edu.ExamActivity;

/**
 * The exam's pause popup closed: undim the window and let the timer run on from the paused time.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final ExamActivity activity;

    public PopupDismissListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.setBackgroundAlpha(activity, 1.0f);
        activity.popupWindow = null;
        // Moving the base back by elapsedMillis makes the timer resume from the paused time
        // instead of counting the time spent paused.
        activity.timer.setBase(SystemClock.elapsedRealtime() - activity.elapsedMillis);
        activity.timer.start();
    }
}
