/*
 * Stops the loading indicator, then stores the reply parsed as an ExamPaper on activity.report and
 * applies the answers captured at construction; on failure it stops loading and shows a network
 * error.
 */
package unnamed;

import android.util.SparseArray;

import edu.ReportActivity;

import java.io.IOException;

public class ReportCallback extends JsonCallback {

    public final ReportActivity activity;
    public final SparseArray answers;

    public ReportCallback(ReportActivity activity, SparseArray answers) {
        super(1);
        this.activity = activity;
        this.answers = answers;
    }

    @Override
    public void onSuccess(String json) {
        AppUtils.setLoading(activity.progressView, activity.answerGrid, false);
        activity.report = JsonUtils.fromJson(json, ExamPaper.class);
        // report must be assigned before applyAnswers, which runs after it on the same thread.
        activity.applyAnswers(answers);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.setLoading(activity.progressView, activity.answerGrid, false);
        AppUtils.showNetworkError(activity);
    }

}
