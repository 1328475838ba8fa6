/*
 * Stores the exam mode chosen in a radio group under "em", as 0 when R.id.l is checked and 1 for
 * any other button, then makes the exam adapter rebind its pages.
 */
package edu;

import android.widget.RadioGroup;

import com.beikaobaodian.cehui_53.R;

import unnamed.Prefs;

public class ExamModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final ExamActivity activity;

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Prefs.saveInt("em", checkedId == R.id.l ? 0 : 1);
        this.activity.adapter.notifyDataSetChanged();
    }

    public ExamModeChangeListener(ExamActivity activity) {
        this.activity = activity;
    }
}
