package unnamed;

import android.os.SystemClock;
import android.widget.PopupWindow;

import edu.PaperActivity;

/**
 * The paper's pause popup closed: undim the window and let the timer run on from the paused time.
 */
public class PausePopupDismissListener implements PopupWindow.OnDismissListener {
    public final PaperActivity activity;

    public PausePopupDismissListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.setBackgroundAlpha(activity, 1.0f);
        activity.popup = null;
        // Sets the base back by the paused time so the timer resumes from it. Example: 90000 ms
        // shows 1:30.
        activity.timer.setBase(SystemClock.elapsedRealtime() - activity.elapsedMillis);
        activity.timer.start();
    }
}
