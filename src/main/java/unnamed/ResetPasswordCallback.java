package unnamed;

import android.content.Intent;

import edu.FindPwdActivity;
import edu.LoginActivity;

import java.io.IOException;

/**
 * Reply to a password reset: back to the login screen with phone and new password filled in.
 */
public class ResetPasswordCallback extends JsonCallback {
    public final FindPwdActivity activity;
    public final String phone;
    public final String password;

    public ResetPasswordCallback(FindPwdActivity activity, String phone, String password) {
        super(1);
        this.activity = activity;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showNetworkError(activity);
    }

    @Override
    public void onSuccess(String body) {
        BaseResponse response = JsonUtils.fromJson(body, BaseResponse.class);
        // On a null or failed reply the user stays on this screen to try again, and nothing
        // navigates.
        if (response == null || response.getResult() != 0) {
            AppUtils.showError(activity, response);
            return;
        }
        AppUtils.showToast(activity, "密码已重置，请重新登录");
        Intent intent = new Intent(activity, LoginActivity.class);
        // The extras "u" and "p" carry the phone and the new password for prefilling.
        intent.putExtra("u", phone);
        intent.putExtra("p", password);
        // Replaces the login screen this one was opened from, so it starts with the extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing removes the reset screen, so Back does not return to it.
        activity.finish();
    }
}
