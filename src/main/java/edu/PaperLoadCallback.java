/*
 * Handles the paper download. It parses the body into activity.paper and shows an error in the
 * container when parsing fails or the question list l is null or empty. Otherwise it prepares the
 * questions, ends the loading state and attaches the adapter at currentPage.
 */
package edu;

import java.io.IOException;

import unnamed.AppUtils;
import unnamed.Call;
import unnamed.ExamPaper;
import unnamed.JsonCallback;
import unnamed.JsonUtils;

public class PaperLoadCallback extends JsonCallback {

    public final PaperActivity activity;

    public PaperLoadCallback(PaperActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showError(this.activity.container, null);
    }

    @Override
    public void onResponse(String body) {
        // The paper is assigned before the check, so after a failure activity.paper may be null or
        // hold an empty list.
        this.activity.paper = JsonUtils.fromJson(body, ExamPaper.class);
        if (this.activity.paper == null || this.activity.paper.l == null || this.activity.paper.l.size() == 0) {
            AppUtils.showError(this.activity.container, "\u83b7\u53d6\u8bd5\u5377\u4fe1\u606f\u5931\u8d25");
            return;
        }
        // Questions are prepared before the adapter is attached, so the pager sees the prepared
        // data.
        this.activity.prepareQuestions();
        AppUtils.setLoading(this.activity.container, this.activity.viewPager, false);
        this.activity.viewPager.setAdapter(this.activity.adapter, this.activity.currentPage);
    }
}
