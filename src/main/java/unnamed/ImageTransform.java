/*
 * Contract for transforming a Bitmap, paired with a string key.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ImageTransform {
   String getKey();

   Bitmap transform(Bitmap bitmap);
}
