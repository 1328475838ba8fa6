/*
 * Listens for PaperActivity's popup closing and clears the activity's popup field, so the activity
 * stops referring to a dismissed popup.
 */
package unnamed;

import android.widget.PopupWindow;

import edu.PaperActivity;

public class DismissListener implements PopupWindow.OnDismissListener {
    public final PaperActivity activity;

    public DismissListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.popup = null;
    }
}
