package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import edu.ProfileActivity;

/**
 * Avatar source popup: 0 takes a photo, 1 picks one from the album. A missing permission is asked
 * for first, with the request codes ProfileActivity.onRequestPermissionsResult answers (2 camera,
 * 1 album).
 */
public class PhotoPopupItemListener implements AdapterView.OnItemClickListener {
    public final ProfileActivity activity;

    public PhotoPopupItemListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed on every tap, whichever branch follows.
        activity.popupWindow.dismiss();
        if (position == 0) {
            // Below API 23, permissions are granted at install time, so the camera opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Code 2 routes the answer to the camera branch of onRequestPermissionsResult.
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            } else {
                activity.captureImage();
            }
        } else {
            // Permissions are asked for from API 23; from API 33 the picker needs none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Code 1 is also the album's permission code; the two codes arrive through
                // different callbacks.
                activity.startActivityForResult(intent, 1);
            }
        }
    }
}
