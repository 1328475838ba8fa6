/*
 * Runs as a named task that cancels one HTTP/2 stream. It writes an RST_STREAM frame with CANCEL
 * for streamId, then removes that id from the connection's stream map.
 */
package unnamed;

import okhttp3.internal.NamedRunnable;
import okhttp3.internal.http2.ErrorCode;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class CancelableRequest extends NamedRunnable {
    public final Http2Connection connection;
    public final int streamId;

    public CancelableRequest(Http2Connection connection, String name, Object[] args, int streamId, List list) {
        super(name, args);
        this.connection = connection;
        this.streamId = streamId;
    }

    @Override
    public void execute() {
        // If the connection has no listener, this throws before anything is written.
        Objects.requireNonNull(this.connection.listener);
        try {
            // If the write throws IOException, the removal below is skipped and the error is
            // swallowed.
            this.connection.writer.rstStream(this.streamId, ErrorCode.CANCEL);
            synchronized (this.connection) {
                // The shared streams map is changed only while holding the connection's monitor.
                this.connection.streams.remove(this.streamId);
            }
        } catch (IOException unused) {
        }
    }
}
