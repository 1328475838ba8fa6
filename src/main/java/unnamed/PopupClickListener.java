package unnamed;

import android.view.View;

import edu.PaperActivity;

/**
 * Closes the paper screen's popup; its dismiss listener does the rest.
 */
public class PopupClickListener implements View.OnClickListener {
    public final PaperActivity activity;

    public PopupClickListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Throws if no popup is open, so activity.popup must be set.
        activity.popup.dismiss();
    }
}
