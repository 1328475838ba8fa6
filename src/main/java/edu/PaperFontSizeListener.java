/*
 * When the slider moves, applies the font size for the chosen index to all text under the pager
 * and stores the index under "fsi" so the choice persists.
 */
package edu;

import unnamed.AppUtils;
import unnamed.Prefs;

public class PaperFontSizeListener implements RangeSliderView.OnRangeChangedListener {

    public final PaperActivity activity;

    public PaperFontSizeListener(PaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeChanged(int index) {
        ExamActivity.setTextSizeRecursive(this.activity.viewPager, AppUtils.fontSize(index));
        Prefs.saveInt("fsi", index);
    }
}
