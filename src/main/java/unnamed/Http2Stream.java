package unnamed;

/**
 * One HTTP/2 stream's flow-control state, kept as a mutable public field.
 */
public final class Http2Stream {
    /** Bytes this stream may still send before the peer opens its window further. */
    public long bytesLeftInWriteWindow;
}
