package unnamed;

public class PostRawCallback extends PostCallback {
    public PostRawCallback(ApiClient apiClient, JsonCallback jsonCallback) {
        super(apiClient, jsonCallback);
    }
}
