/*
 * Keeps the analysis screen's page indicator and favorite icon in step with the page the user has
 * swiped to.
 */
package edu;

import android.view.View;

import com.beikaobaodian.cehui_53.R;

import unnamed.AppUtils;
import unnamed.Question;

public class AnalysisPageChangeListener implements ViewPager.OnViewSwitchListener {
    public final AnalysisActivity activity;

    @Override
    public void onViewSwitch(View view, int position) {
        // position is 0-based, so page 0 of 10 shows as 1 of 10.
        AppUtils.showPageIndex(this.activity.answerCardView, position + 1, this.activity.items.size());
        Question item = this.activity.items.get(position);
        // A null slot in items gets the same icon as a uf of false.
        boolean favorite = item != null ? item.uf : false;
        this.activity.favoriteButton.setImageResource(favorite ? R.drawable.O : R.drawable.N);
    }

    public AnalysisPageChangeListener(AnalysisActivity activity) {
        this.activity = activity;
    }
}
