/*
 * Handles the reply to a password-reset SMS code request. On a network failure, a null parse or a
 * nonzero result, it stops the countdown, re-enables the send button with a retry label and shows
 * an error. On success it stores the returned uid in userType and shows a confirmation toast.
 */
package unnamed;

import edu.FindPwdActivity;

import java.io.IOException;

public class SmsCodeCallback extends JsonCallback {
    public final FindPwdActivity activity;

    public SmsCodeCallback(FindPwdActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        FindPwdActivity findPwdActivity = this.activity;
        // Cancelling the timer before re-enabling the button keeps the countdown from overwriting
        // the retry label.
        findPwdActivity.countDownTimer.cancel();
        findPwdActivity.sendCodeButton.setEnabled(true);
        findPwdActivity.sendCodeButton.setText("重新获取验证码");
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(String body) {
        SmsResponse smsResponse = JsonUtils.fromJson(body, SmsResponse.class);
        if (smsResponse == null || smsResponse.getResult() != 0) {
            // This is the same reset as the network failure path, so the user can request a new
            // code either way.
            FindPwdActivity findPwdActivity = this.activity;
            findPwdActivity.countDownTimer.cancel();
            findPwdActivity.sendCodeButton.setEnabled(true);
            findPwdActivity.sendCodeButton.setText("重新获取验证码");
            AppUtils.showError(this.activity, smsResponse);
            return;
        }
        // Only a successful response sets userType.
        this.activity.userType = smsResponse.getUid();
        AppUtils.showToast(this.activity, "验证码已发送");
    }
}
