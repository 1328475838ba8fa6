package unnamed;

import android.util.LruCache;

/** Bitmap entries bounded by their byte size. */
public final class BitmapCache extends LruCache<String, MemoryCache.Entry> {
    public BitmapCache(MemoryCache owner, int maxBytes) {
        // maxBytes uses the same unit as entry.size, which is bytes.
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, MemoryCache.Entry entry) {
        // Must not change while the entry is cached, because LruCache keeps a running total.
        return entry.size;
    }
}
