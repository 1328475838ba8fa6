package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public final class MemoryCache implements Cache {
    public final LruCache<String, Entry> cache;

    public static final class Entry {
        public final Bitmap bitmap;
        public final int size;

        public Entry(Bitmap bitmap, int i) {
            this.bitmap = bitmap;
            this.size = i;
        }
    }

    public MemoryCache(Context context) {
        int i;
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        // 1048576 is ApplicationInfo.FLAG_LARGE_HEAP, which picks the large memory class.
        if ((context.getApplicationInfo().flags & 1048576) != 0) {
            i = 1;
        } else {
            i = 0;
        }
        // Uses a seventh of the heap: 256 MB gives 268435456 / 7 = 38347922 bytes. The
        // multiplication is done as long so it cannot overflow.
        this.cache = new BitmapCache(this, (int) ((1048576 * ((long) (i != 0 ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass()))) / 7));
    }
}
