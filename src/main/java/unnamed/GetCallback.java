/*
 * Holds the client and callback for one call. Each outcome ends either with a posted
 * ResponseDeliverTask or with a postFailure call, and the response body is closed afterwards.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Wraps an OkHttp callback so that a string result reaches the JsonCallback on the client's
 * main handler, and failures go through ApiClient.postFailure.
 */
public class GetCallback implements Callback {
   public GetCallback(ApiClient client, JsonCallback callback) {
      this.client = client;
      this.callback = callback;
   }

   @Override
   public void onFailure(Call call, IOException e) {
      ApiClient.postFailure(this.client, call, e, this.callback);
   }

   @Override
   public void onResponse(Call call, Response okResponse) {
      try {
         // Cancellation and non-success statuses become an IOException, so they share the catch
         // below with read errors.
         if (!call.isCanceled() && okResponse.isSuccessful()) {
            String responseBody = ApiClient.readBody(okResponse);
            // With a null callback, a successful body is read and then discarded.
            if (this.callback != null) {
               this.client.mainHandler.post(new ResponseDeliverTask(this.client, this.callback, responseBody));
            }
         } else {
            throw new IOException("err");
         }
      } catch (IOException ie) {
         ApiClient.postFailure(this.client, call, ie, this.callback);
      } finally {
         // Closing in finally releases the body on every path, including after a successful read.
         if (okResponse.body() != null) {
            okResponse.body().close();
         }
      }
   }

   public final ApiClient client;

   public final JsonCallback callback;
}
