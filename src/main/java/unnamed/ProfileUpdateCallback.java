/*
 * Handles the reply to a gender change. On result 0 it shows a toast, displays the chosen gender
 * and stores the index under key se. Any other result, an unparsable body or a network failure
 * shows an error instead.
 */
package unnamed;

import edu.ProfileActivity;

import java.io.IOException;

public class ProfileUpdateCallback extends JsonCallback {
	public final ProfileActivity activity;
	public final int position;

	public ProfileUpdateCallback(ProfileActivity activity, int position) {
		super(1);
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		AppUtils.showNetworkError(activity);
	}

	@Override
	public void onSuccess(String body) {
		BaseResponse resp = JsonUtils.fromJson(body, BaseResponse.class);
		if (resp == null || resp.getResult() != 0) {
			AppUtils.showError(activity, resp);
			return;
		}
		AppUtils.showToast(activity, "修改成功");
		// position must lie within the bounds of Prefs.GENDERS.
		activity.genderView.setText(Prefs.GENDERS[position]);
		Prefs.saveInt("se", position);
	}
}
