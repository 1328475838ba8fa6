package unnamed;

import android.widget.PopupWindow;

import edu.AboutActivity;

public class PopupDismissListener2
	implements PopupWindow.OnDismissListener {
	public final AboutActivity activity;
	public PopupDismissListener2(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		// Resets window background alpha to fully opaque once the popup closes.
		AppUtils.setBackgroundAlpha(activity, 1.0f);
	}
}
