package unnamed;

import edu.ProfileActivity;

/**
 * Result of the avatar upload: on HTTP 200 the new avatar name is stored and shown.
 */
public class PhotoUploadListener implements UploadListener {
    public final ProfileActivity activity;
    public final String path;

    public PhotoUploadListener(ProfileActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onResult(int resultCode, String extra) {
        // Any code other than 200 keeps the old avatar name and picture.
        if (resultCode != 200) {
            AppUtils.showToast(activity, "头像上传失败");
            return;
        }
        Prefs.saveString("a", path);
        // A null callback, as every caller of into passes.
        ImageLoader.getInstance().load(Prefs.getAvatarUrl()).into(activity.avatarView, null);
        AppUtils.showToast(activity, "头像已更新");
    }
}
