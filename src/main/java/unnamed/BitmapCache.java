package unnamed;

import android.util.LruCache;

/** Bitmap entries bounded by their byte size. */
public final class BitmapCache extends LruCache<String, DiskCache.Entry> {
    public BitmapCache(DiskCache owner, int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, DiskCache.Entry entry) {
        return entry.size;
    }
}
