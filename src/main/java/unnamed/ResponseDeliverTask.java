package unnamed;

/**
 * Hands a response body (null when it could not be decoded) to its callback on the main thread.
 */
public class ResponseDeliverTask implements Runnable {
    public final JsonCallback callback;
    public final String body;

    public ResponseDeliverTask(ApiClient client, JsonCallback callback, String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {
        // onResponse also receives a null body, so it has to handle a body that could not be
        // decoded.
        callback.onResponse(body);
    }
}
