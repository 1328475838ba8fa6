/*
 * Contract for image loaders: canHandle tests a Request by its uri, and load, which may throw
 * IOException, yields a Result from an okio Source and its ImageLoader.LoadSource.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;

import okio.Source;

/**
 * Loads an image request whose URI it can handle.
 */
public abstract class RequestHandler {
    public abstract boolean canHandle(Request data);

    public abstract Result load(Request data, int networkPolicy) throws IOException;

    public static final class Request {
        public Uri uri;
    }

    public static final class Result {
        public Result(Source source, ImageLoader.LoadSource loadedFrom) {
        }
    }
}
