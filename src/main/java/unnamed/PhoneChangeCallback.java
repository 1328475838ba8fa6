/*
 * Handles the server reply to a phone-binding request. A parsed reply with result 0 shows a
 * success toast, saves the phone as the stored username and closes the edit screen. A missing or
 * non-zero reply shows an error instead, and a network failure shows a network error.
 */
package unnamed;

import edu.ProfileEditActivity;

import java.io.IOException;

public class PhoneChangeCallback extends JsonCallback {
    public final ProfileEditActivity activity;
    public final String phone;

    public PhoneChangeCallback(ProfileEditActivity activity, String phone) {
        super(1);
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(String body) {
        BindResponse bindResponse = JsonUtils.fromJson(body, BindResponse.class);
        if (bindResponse == null || bindResponse.getResult() != 0) {
            AppUtils.showError(this.activity, bindResponse);
            return;
        }
        AppUtils.showToast(this.activity, "成功绑定手机号");
        Prefs.saveString("usr", this.phone);
        this.activity.finish();
    }
}
