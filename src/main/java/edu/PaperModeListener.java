/*
 * Maps the checked radio button to the paper mode: k gives 0, l gives 1 and any other id gives 2.
 * The mode is saved under "pm", and the adapter is refreshed so visible pages redraw in the new
 * mode.
 */
package edu;

import android.widget.RadioGroup;

import com.beikaobaodian.cehui_53.R;

import unnamed.Prefs;

public class PaperModeListener implements RadioGroup.OnCheckedChangeListener {

    public final PaperActivity activity;

    public PaperModeListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.k) {
            this.activity.mode = 0;
        } else if (checkedId == R.id.l) {
            this.activity.mode = 1;
        } else {
            this.activity.mode = 2;
        }
        Prefs.saveInt("pm", this.activity.mode);
        this.activity.adapter.notifyDataSetChanged();
    }
}
