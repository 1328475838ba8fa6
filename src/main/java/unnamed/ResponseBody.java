package unnamed;

import java.io.Closeable;

import okhttp3.internal.Util;

/**
 * The body of a response.
 */
public abstract class ResponseBody implements Closeable
{
	/* Get a stream for retrieving the contents of the resource. */
	public abstract CloseableStream getStream();
	
	/* Get metadata about the resource. */
	public abstract ResourceMetadata getMetadata();
	
	/* Get the length of the resource. */
	public abstract long getLength();
	
	/**
	 * Closes whatever getStream returns through Util.closeQuietly.
	 */
	@Override
	public void close()
	{
		Util.closeQuietly(getStream());
	}
}
