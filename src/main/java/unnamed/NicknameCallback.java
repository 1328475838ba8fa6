/*
 * Handles the server reply to a nickname change from ProfileEditActivity. A result of 0 shows the
 * server's message, stores the new nickname in preferences and closes the screen. Any other reply
 * is shown as an error, and a transport failure as a network error.
 */
package unnamed;

import edu.ProfileEditActivity;

import java.io.IOException;

public class NicknameCallback extends JsonCallback {
   public NicknameCallback(ProfileEditActivity activity, String nickname) {
      super(1);
      this.activity = activity;
      this.nickname = nickname;
   }

   @Override
   public void onSuccess(String body) {
      BaseResponse resp = JsonUtils.fromJson(body, BaseResponse.class);
      // Only a parsed reply with result 0 counts as success. A null reply goes to
      // showError.
      if (resp != null && resp.getResult() == 0) {
         AppUtils.showToast(this.activity, resp.getMsg());
         // The nickname is saved locally only after the server accepts it, and apply writes it in
         // the background.
         Prefs.prefs().edit().putString("n", this.nickname).apply();
         this.activity.finish();
      } else {
         AppUtils.showError(this.activity, resp);
      }
   }

   @Override
   public void onFailure(Call call, IOException e) {
      AppUtils.showNetworkError(this.activity);
   }

   public final ProfileEditActivity activity;

   public final String nickname;
}
