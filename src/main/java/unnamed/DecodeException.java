package unnamed;

import java.io.IOException;

/** A compressed response body is malformed. */
public final class DecodeException extends IOException {
    /**
     * Extends IOException, so code that catches IOException handles it too.
     */
    public DecodeException(String message) {
        super(message);
    }
}
