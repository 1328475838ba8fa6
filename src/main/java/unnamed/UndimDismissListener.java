/*
 * Resets the activity's background alpha to fully opaque through AppUtils whenever the watched
 * popup closes.
 */
package unnamed;

import android.app.Activity;
import android.widget.PopupWindow;

public class UndimDismissListener
	implements PopupWindow.OnDismissListener {
	public final Activity activity;
	public UndimDismissListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		AppUtils.setBackgroundAlpha(activity, 1.0f);
	}
}
