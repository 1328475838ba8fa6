/*
 * Closes the gender popup and posts the user id under u and the chosen row position under s to the
 * form endpoint named by an opaque key. The reply goes to a ProfileUpdateCallback that holds the
 * same position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import edu.ProfileActivity;

import java.util.HashMap;

public class GenderPopupItemListener implements AdapterView.OnItemClickListener {
	public final ProfileActivity activity;
	public GenderPopupItemListener(ProfileActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.popupWindow.dismiss();
		
		HashMap<String, Object> postMap = new HashMap<>();
		postMap.put("u", Prefs.getUserId());
		postMap.put("s", position);

		ApiClient.getDefaultInstance().postForm("3c3662bcb661d6de", postMap, new ProfileUpdateCallback(activity, position));
	}
}
