package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import edu.App;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads images by URL into ImageViews: from the memory cache, else downloaded through ApiClient's
 * OkHttp client, and shown with a crossfade.
 */
public final class ImageLoader {
    /** Where a bitmap came from; debugColor marks it when the debug overlay is on. */
    public enum LoadSource {
        MEMORY(Color.GREEN), DISK(Color.BLUE), NETWORK(Color.RED);

        public final int debugColor;

        LoadSource(int debugColor) {
            this.debugColor = debugColor;
        }
    }

    /** The type of into's second argument; every caller passes null. */
    public interface Callback {
    }

    private static volatile ImageLoader instance;

    /**
     * Double-checked lazy singleton. The volatile field makes the unlocked read see a fully built
     * loader.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    // App.appContext must be set before the first call, because the constructor
                    // dereferences it.
                    instance = new ImageLoader(App.appContext);
                }
            }
        }
        return instance;
    }

    public final Context context;
    public final MemoryCache memoryCache;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The URL each view waits for; a later load into the same view wins. */
    public final Map<ImageView, String> targets = new WeakHashMap<>();

    public ImageLoader(Context context) {
        // Keeps the application context, so this process-long loader holds no activity.
        this.context = context.getApplicationContext();
        this.memoryCache = new MemoryCache(this.context);
    }

    public RequestCreator load(String url) {
        return new RequestCreator(url);
    }

    public final class RequestCreator {
        public final String url;

        RequestCreator(String url) {
            this.url = url;
        }

        /** Call on the main thread. A failed load leaves the view as it is. */
        public void into(final ImageView target, Callback callback) {
            // Recorded before the cache check. A cache hit also claims the view, and show then
            // drops any pending download for an older URL.
            targets.put(target, url);
            MemoryCache.Entry cached = memoryCache.cache.get(url);
            if (cached != null) {
                show(target, cached.bitmap, LoadSource.MEMORY);
                return;
            }
            Request request = new Request.Builder().url(url).build();
            // OkHttp runs these callbacks off the main thread. Decoding happens there; the cache
            // and the view are touched only inside mainHandler posts.
            ApiClient.getDefaultInstance().client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        // A non-2xx reply or an undecodable body gives null, so nothing is cached
                        // or shown.
                        final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(body.byteStream()) : null;
                        if (bitmap == null) return;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cached even when the view has since moved on to another URL.
                                memoryCache.cache.put(url, new MemoryCache.Entry(bitmap, bitmap.getByteCount()));
                                show(target, bitmap, LoadSource.NETWORK);
                            }
                        });
                    }
                }
            });
        }

        void show(ImageView target, Bitmap bitmap, LoadSource source) {
            // Drops a result whose URL the view no longer waits for. A view that was
            // garbage-collected out of the WeakHashMap also misses here.
            if (!url.equals(targets.get(target))) return;
            // Cleared once shown, so later deliveries for this view are ignored until into runs
            // again.
            targets.remove(target);
            CrossfadeDrawable.setImage(target, context, bitmap, source, false, false);
        }
    }
}
