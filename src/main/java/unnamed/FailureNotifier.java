package unnamed;

import java.io.IOException;

/**
 * Hands a failed request to its callback on the main thread.
 */
public class FailureNotifier implements Runnable {
    public final JsonCallback callback;
    public final Call call;
    public final IOException exception;

    /**
     * The client is not kept; only the callback, call and exception are stored.
     */
    public FailureNotifier(ApiClient client, JsonCallback callback, Call call, IOException exception) {
        this.callback = callback;
        this.call = call;
        this.exception = exception;
    }

    @Override
    public void run() {
        callback.onFailure(call, exception);
    }
}
