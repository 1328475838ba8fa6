/*
 * A click handler for ExamActivity that dismisses the activity's popupWindow and then nulls the
 * field, so the field must hold a popup when the click arrives.
 */
package unnamed;

import android.view.View;

import edu.ExamActivity;

/**
 * Closes the exam screen's popup and drops it.
 */
public class CloseClickListener implements View.OnClickListener {
    public final ExamActivity activity;

    public CloseClickListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.popupWindow.dismiss();
        activity.popupWindow = null;
    }
}
