/*
 * Handles the server reply that returns upload credentials. On success it takes the camera bitmap
 * from the "data" extra of the stored intent, compresses it to JPEG and uploads it through the
 * shared ApiClient.uploadFile. PhotoUploadListener receives the result together with the path from
 * the reply, and failures show a toast, an error or a network message.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import edu.ProfileActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PhotoUploadCallback extends JsonCallback {

    public final ProfileActivity activity;
    public final Intent intent;

    public PhotoUploadCallback(ProfileActivity activity, Intent intent) {
        super(1);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onSuccess(String json) {
        ProfileResult result = JsonUtils.fromJson(json, ProfileResult.class);
        // Result code 0 means success. An unparseable reply gives a null result, which goes to
        // showError as null.
        if (null != result && result.getResult() == 0) {
            final String key = result.k;
            final String path = result.f;
            final String token = result.t;
            try {
                Bundle extras = intent.getExtras();
                // With no extras at all, nothing is uploaded and no message is shown.
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 100 gives the largest JPEG; the raw bytes are sent as the "file"
                    // part.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bytes = stream.toByteArray();
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // k and t become the upload key and token, while f is passed on to the
                    // listener for use after the upload.
                    ApiClient.getDefaultInstance().uploadFile(bytes, key, token, new PhotoUploadListener(activity, path));
                }
            } catch (Exception e) {
                // Any exception while reading or compressing the bitmap, such as a missing "data"
                // extra, ends up here as a toast.
                AppUtils.showToast(activity, "\u62cd\u7167\u5931\u8d25\u4e86\uff0c\u8bf7\u4ece\u672c\u5730\u76f8\u518c\u9009\u62e9\u5427");
            }
        } else {
            AppUtils.showError(activity, result);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showNetworkError(activity);
    }

}
