// Stand-in for the WeChat OpenSDK's WXMediaMessage with a web-page object: the message shared to WeChat.
package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareContent {
    public String title;
    public String description;
    public String webpageUrl;
    public byte[] thumbData;

    /** Keeps a JPEG copy, so the caller may recycle the bitmap. */
    public void setThumb(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /** The shared link; a non-null title or description replaces the message's own. */
    public void setWebPage(String url, String title, String description) {
        webpageUrl = url;
        if (title != null) this.title = title;
        if (description != null) this.description = description;
    }
}
