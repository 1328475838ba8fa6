package unnamed;

import edu.ProfileEditActivity;

import java.io.IOException;

public class PhoneChangeCallback extends JsonCallback {
    public final ProfileEditActivity activity;
    public final String phone;

    public PhoneChangeCallback(ProfileEditActivity profileEditActivity, String str) {
        super(1);
        this.activity = profileEditActivity;
        this.phone = str;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onSuccess(String str) {
        BindResponse bindResponse = JsonUtils.fromJson(str, BindResponse.class);
        if (bindResponse == null || bindResponse.getResult() != 0) {
            AppUtils.showError(this.activity, bindResponse);
            return;
        }
        AppUtils.showToast(this.activity, "成功绑定手机号");
        Prefs.saveString("usr", this.phone);
        this.activity.finish();
    }
}
