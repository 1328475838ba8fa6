/*
 * In-memory bitmap cache whose capacity, in bytes, is one seventh of the app's memory class. The
 * large memory class is used when the application info has the large heap flag set.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.LruCache;

public final class MemoryCache implements Cache {
    public final LruCache<String, Entry> cache;

    /**
     * Pairs a bitmap with the size recorded for it.
     */
    public static final class Entry {
        public final Bitmap bitmap;
        public final int size;

        public Entry(Bitmap bitmap, int size) {
            this.bitmap = bitmap;
            this.size = size;
        }
    }

    public MemoryCache(Context context) {
        boolean largeHeap;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // ApplicationInfo.FLAG_LARGE_HEAP picks the large memory class.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
            largeHeap = true;
        } else {
            largeHeap = false;
        }
        // The memory class is in megabytes, and the long multiply keeps it from overflowing int.
        // For example, 192 gives 192*1048576 = 201326592, and 201326592/7 = 28760941 bytes.
        this.cache = new BitmapCache(this, (int) ((1048576 * ((long) (largeHeap ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass()))) / 7));
    }
}
