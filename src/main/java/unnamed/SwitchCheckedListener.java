package unnamed;

import android.widget.CompoundButton;

import edu.ExamActivity;

/**
 * The auto-next switch: "aj" 1 moves on after a right answer, 0 stays.
 */
public class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ExamActivity activity;

    public SwitchCheckedListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Saved on every toggle; the stored value decides whether the next right answer moves on.
        Prefs.saveInt("aj", checked ? 1 : 0);
    }
}
