package unnamed;

import java.io.Closeable;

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
	 * Closes whatever getStream returns through TimeoutUtil.closeQuietly.
	 */
	@Override
	public void close()
	{
		TimeoutUtil.closeQuietly(getStream());
	}
}
