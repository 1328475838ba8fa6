/*
 * Okio sink wrapper that turns the first IOException from the delegate into one onException call
 * instead of letting it propagate. The failed flag, set on that first error, is shared by write,
 * flush and close. Afterwards writes discard their bytes, while flush and close do nothing, so the
 * delegate is never flushed or closed again.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public class ErrorSuppressingSink extends ForwardingSink {
    public boolean failed;

    public ErrorSuppressingSink(Sink sink) {
        super(sink);
    }

    @Override
    public void flush() {
        if (!this.failed) {
            try {
                delegate().flush();
            } catch (IOException e) {
                this.failed = true;
                onException(e);
            }
        }
    }

    @Override
    public void close() {
        if (!this.failed) {
            try {
                // super.close closes the delegate, and a failure there is handled like any other.
                super.close();
            } catch (IOException e) {
                this.failed = true;
                onException(e);
            }
        }
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // Skipping still consumes byteCount bytes from source, as a Sink write must, so the
        // caller's buffer does not keep growing.
        if (this.failed) {
            // After a failure the data is dropped
            source.skip(byteCount);
            return;
        }
        try {
            delegate().write(source, byteCount);
        } catch (IOException e) {
            this.failed = true;
            onException(e);
        }
    }

    // Expected to be overridden by subclasses
    public void onException(IOException e) {
        throw null;
    }
}
