package unnamed;

/**
 * The HTTP call handed to JsonCallback.onFailure.
 */
public final class Call {
    public final okhttp3.Call raw;

    public Call(okhttp3.Call raw) {
        this.raw = raw;
    }
}
