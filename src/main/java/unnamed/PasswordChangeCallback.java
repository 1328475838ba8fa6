/*
 * Handles the server's reply to a password change on the profile edit screen. A failed call or a
 * non-zero result shows an error and keeps the screen open; result 0 stores the password and
 * closes it.
 */
package unnamed;

import edu.ProfileEditActivity;

import java.io.IOException;

/**
 * Reply to a password change. The new encoded password replaces "pwd", which the silent login at
 * start-up sends.
 */
public class PasswordChangeCallback extends JsonCallback {
    public final ProfileEditActivity activity;
    public final String password;

    public PasswordChangeCallback(ProfileEditActivity activity, String password) {
        super(1);
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showNetworkError(activity);
    }

    @Override
    public void onSuccess(String body) {
        BaseResponse response = JsonUtils.fromJson(body, BaseResponse.class);
        // An unparseable body gives null, which is handed to showError as it is.
        if (response == null || response.getResult() != 0) {
            AppUtils.showError(activity, response);
            return;
        }
        // Saving only after result 0 keeps the stored value in step with the server.
        Prefs.saveString("pwd", password);
        AppUtils.showToast(activity, "密码修改成功");
        activity.finish();
    }
}
