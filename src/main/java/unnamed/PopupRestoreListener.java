/*
 * Clears ExamActivity's popupWindow field whenever the watched popup is dismissed, however it was
 * closed.
 */
package unnamed;

import android.widget.PopupWindow;

import edu.ExamActivity;

public class PopupRestoreListener
	implements PopupWindow.OnDismissListener {
	public final ExamActivity activity;
	public PopupRestoreListener(ExamActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onDismiss() {
		activity.popupWindow = null;
	}
}
