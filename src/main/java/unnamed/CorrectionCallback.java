package unnamed;

import edu.CorrectionActivity;

import java.io.IOException;

/**
 * Reply to a question correction; the screen has already closed, so only a toast is shown.
 */
public class CorrectionCallback extends JsonCallback {
    public final CorrectionActivity activity;

    public CorrectionCallback(CorrectionActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure shows the general network message, never the server's.
        AppUtils.showNetworkError(activity);
    }

    @Override
    public void onSuccess(String body) {
        BaseResponse response = JsonUtils.fromJson(body, BaseResponse.class);
        // An unparsable reply counts as a failure, and showError then shows the general message.
        if (response == null || response.getResult() != 0) {
            AppUtils.showError(activity, response);
            return;
        }
        AppUtils.showToast(activity, "纠错已提交，感谢反馈");
    }
}
