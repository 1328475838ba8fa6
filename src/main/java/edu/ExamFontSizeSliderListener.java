/*
 * Applies the slider's font size to the views under the exam pager and saves the raw slider value
 * under "fsi", the same key FontSizeSliderListener writes.
 */
package edu;

import unnamed.AppUtils;
import unnamed.Prefs;

public class ExamFontSizeSliderListener implements RangeSliderView.OnRangeChangedListener {
    public final ExamActivity activity;

    @Override
    public void onRangeChanged(int value) {
        ExamActivity.setTextSizeRecursive(this.activity.viewPager, AppUtils.fontSize(value));
        Prefs.saveInt("fsi", value);
    }

    public ExamFontSizeSliderListener(ExamActivity activity) {
        this.activity = activity;
    }
}
