package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.internal.Util;
import okio.BufferedSource;

public final class TimeoutUtil {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /** Skips a byte order mark at the head of source and returns its charset, else charset. */
    public static Charset bomCharset(BufferedSource source, Charset charset) throws IOException {
        return Util.bomAwareCharset(source, charset);
    }

    public static void closeQuietly(Closeable closeable) {
        Util.closeQuietly(closeable);
    }
}
