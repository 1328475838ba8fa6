package unnamed;

/**
 * Receives a WeChat response (auth or pay) handed over by ShareLauncher.handleIntent.
 */
public interface ResponseHandler {
    /**
     * The response arrives as Object, so implementations must cast it to the kind they expect.
     */
    void onResp(Object resp);
}
