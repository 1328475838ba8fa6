package unnamed;

import android.widget.PopupWindow;

import edu.MainActivity;

/**
 * The subject picker closed: the title arrow points down again and the window is undimmed.
 */
public class PickerDismissListener implements PopupWindow.OnDismissListener {
    public final MainActivity activity;

    public PickerDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Runs on any dismissal, so the cleanup lives here rather than in each button.
        activity.toggleTitleArrow(false);
        AppUtils.setBackgroundAlpha(activity, 1.0f);
    }
}
