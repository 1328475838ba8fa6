package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;
import okhttp3.internal.http2.ErrorCode;
import okio.BufferedSink;

/**
 * The state of an HTTP/2 connection that the settings and push-cancel tasks work on.
 */
public final class Http2Connection {
    /** Runs listener callbacks off the reader thread. */
    public static final ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Http2Connection", true));

    public String hostname;
    public Writer writer;
    public Listener listener;
    public final Settings settings = new Settings();
    /**
     * Keeps streams in insertion order. The map itself is not synchronized.
     */
    public final Map<Integer, Http2Stream> streams = new LinkedHashMap<>();

    /** Drops the connection after a protocol failure. */
    public static void failConnection(Http2Connection connection) {
        // Errors from closing the writer are swallowed.
        Util.closeQuietly(connection.writer);
    }

    public interface Listener {
        void onSettings(Http2Connection connection);
    }

    public static final class ReaderRunnable {
        public Http2Connection connection;
    }

    /** Writes frames: a 9-byte header (24-bit length, type, flags, stream id), then the payload. */
    public static final class Writer implements Closeable {
        public BufferedSink sink;

        /**
         * Synchronized like the other frame writers, so two frames never mix on the sink.
         * frameHeader itself is not synchronized and relies on this lock.
         */
        public synchronized void applyAndAckSettings(Settings peerSettings) throws IOException {
            // A SETTINGS ACK must have length 0 and stream id 0.
            frameHeader(0, 0, 0x4, 0x1); // SETTINGS with ACK
            // Flushed right away so the peer gets the acknowledgement without waiting for more
            // frames.
            sink.flush();
        }

        public synchronized void rstStream(int streamId, ErrorCode errorCode) throws IOException {
            // The payload is exactly the 4-byte error code written next.
            frameHeader(streamId, 4, 0x3, 0); // RST_STREAM
            sink.writeInt(errorCode.httpCode);
            sink.flush();
        }

        /**
         * length must fit in 24 bits, because the masks drop anything higher. For 16384 the bytes
         * are 0x00 0x40 0x00. The reserved top bit of the stream id is cleared.
         */
        public void frameHeader(int streamId, int length, int type, int flags) throws IOException {
            sink.writeByte((length >>> 16) & 0xff);
            sink.writeByte((length >>> 8) & 0xff);
            sink.writeByte(length & 0xff);
            sink.writeByte(type);
            sink.writeByte(flags);
            sink.writeInt(streamId & 0x7fffffff);
        }

        @Override
        public synchronized void close() throws IOException {
            sink.close();
        }
    }
}
