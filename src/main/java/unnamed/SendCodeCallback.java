/*
 * Handles the reply to a verification-code request. A network failure, or a result that is missing
 * or nonzero, resets the send button and shows the error; a zero result only shows a toast.
 */
package unnamed;

import edu.ProfileEditActivity;

import java.io.IOException;

/**
 * Reply to a verification-code request on the phone screen. On failure the countdown stops and
 * the send button works again.
 */
public class SendCodeCallback extends JsonCallback {
    public final ProfileEditActivity activity;

    public SendCodeCallback(ProfileEditActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Both failure paths use this so that a new code can be requested.
     */
    public final void resetButton() {
        activity.resendTimer.cancel();
        activity.sendCodeButton.setEnabled(true);
        activity.sendCodeButton.setText("重新获取验证码");
    }

    @Override
    public void onFailure(Call call, IOException e) {
        resetButton();
        AppUtils.showNetworkError(activity);
    }

    @Override
    public void onSuccess(String body) {
        BaseResponse response = JsonUtils.fromJson(body, BaseResponse.class);
        // A null response is treated like a failed result and is passed on to showError as it is.
        if (response == null || response.getResult() != 0) {
            resetButton();
            AppUtils.showError(activity, response);
            return;
        }
        AppUtils.showToast(activity, "验证码已发送");
    }
}
