/*
 * Serves requests whose URI scheme is exactly content. It opens the URI through the Context's
 * ContentResolver and wraps the stream as an Okio source marked as loaded from disk.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;

import okio.Okio;

public class ContentUriRequestHandler extends RequestHandler {
	public final Context context;

	public ContentUriRequestHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean canHandle(Request data) {
		return "content".equals(data.uri.getScheme());
	}

	@Override
	public Result load(Request data, int networkPolicy) throws IOException {
		ContentResolver contentResolver = context.getContentResolver();
		return new Result(Okio.source(contentResolver.openInputStream(data.uri)), ImageLoader.LoadSource.DISK);
	}
}
