package unnamed;

import java.io.IOException;

/** The peer broke the HTTP protocol. */
public final class HttpProtocolFailure extends IOException {
}
