/*
 * Clears the activity's popupWindow field once the popup is dismissed, so the activity no longer
 * keeps a reference to a closed popup.
 */
package unnamed;

import android.widget.PopupWindow;

import edu.AnalysisActivity;

public class AnalysisPopupDismissListener implements PopupWindow.OnDismissListener {
    public final AnalysisActivity activity;

    public AnalysisPopupDismissListener(AnalysisActivity analysisActivity) {
        this.activity = analysisActivity;
    }

    @Override
    public void onDismiss() {
        this.activity.popupWindow = null;
    }
}
