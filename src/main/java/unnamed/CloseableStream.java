package unnamed;

import java.io.Closeable;

/** The stream a ResponseBody hands out; closing it releases the resource. */
public interface CloseableStream extends Closeable {
}
