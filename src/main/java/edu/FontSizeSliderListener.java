/*
 * Applies the slider's font size to the views under the analysis pager through ExamActivity's
 * recursive helper, and saves the slider value under "fsi", the key the exam screen's listener
 * also uses.
 */
package edu;

import unnamed.AppUtils;
import unnamed.Prefs;

public class FontSizeSliderListener implements RangeSliderView.OnRangeChangedListener {
    public final AnalysisActivity activity;

    @Override
    public void onRangeChanged(int value) {
        ExamActivity.setTextSizeRecursive(this.activity.viewPager, AppUtils.fontSize(value));
        Prefs.saveInt("fsi", value);
    }

    public FontSizeSliderListener(AnalysisActivity analysisActivity) {
        this.activity = analysisActivity;
    }
}
