package unnamed;

import android.view.View;

import edu.MainActivity;

/**
 * Cancel in the subject picker: closes it without a choice.
 */
public class PickerCancelListener implements View.OnClickListener {
    public final MainActivity activity;

    public PickerCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only dismisses; the popup's dismiss listener handles any cleanup.
        activity.popupWindow.dismiss();
    }
}
