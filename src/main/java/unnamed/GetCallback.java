package unnamed;

import java.io.IOException;

/**
 * Wraps an OkHttp callback so that a string result reaches the StringCallback on the client's
 * handler, and failures go through ApiClient.failure.
 */
public class GetCallback implements Callback {
   public GetCallback(ApiClient client, StringCallback callback) {
      this.client = client;
      this.callback = callback;
   }

   @Override
   public void onFailure(Call call, IOException e) {
      ApiClient.failure(this.client, call, e, this.callback);
   }

   @Override
   public void onResponse(Call call, Response okResponse) {
      try {
         // A cancelled call and a non-success status are both turned into an IOException, so they
         // share the same failure path.
         if (!((RealCall) call).retryAndFollowUpInterceptor.canceled && okResponse.isSuccessful()) {
            String responseBody = ApiClient.readBody(okResponse);
            if (this.callback != null) {
               // With no callback the body is still read, and then closed in finally.
               this.client.handler.post(new ResponseRunnable(this.client, this.callback, responseBody));
            }
         } else {
            throw new IOException("err");
         }
      } catch (IOException ie) {
         ApiClient.failure(this.client, call, ie, this.callback);
      } finally {
         // Runs on every path, so the response body is always released.
         if (okResponse.body != null) {
            okResponse.body.close();
         }
      }
   }

   public final ApiClient client;

   public final StringCallback callback;
}
