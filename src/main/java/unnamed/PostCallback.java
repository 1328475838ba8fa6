/*
 * Bridges an OkHttp callback to a JsonCallback. Canceled calls, non-2xx responses and body read
 * errors all go through ApiClient.postFailure. A readable body is posted as a ResponseDeliverTask
 * to the owner's mainHandler.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PostCallback implements Callback {
    public final JsonCallback listener;
    public final ApiClient owner;

    public PostCallback(ApiClient apiClient, JsonCallback jsonCallback) {
        this.owner = apiClient;
        this.listener = jsonCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ApiClient.postFailure(this.owner, call, e, this.listener);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            try {
                // Turning both cases into an IOException sends them down the same failure path as
                // transport errors.
                if (call.isCanceled() || !response.isSuccessful()) {
                    throw new IOException("err");
                }
                String json = ApiClient.readBody(response);
                ApiClient apiClient = this.owner;
                JsonCallback jsonCallback = this.listener;
                // With a null listener, the body is still read but then dropped.
                if (jsonCallback != null) {
                    apiClient.mainHandler.post(new ResponseDeliverTask(apiClient, jsonCallback, json));
                }
            } catch (IOException e) {
                ApiClient.postFailure(this.owner, call, e, this.listener);
            }
        } catch (Throwable error) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                responseBody.close();
            }
            throw error;
        }
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            responseBody.close();
        }
    }
}
