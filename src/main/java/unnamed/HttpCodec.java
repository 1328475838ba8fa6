/*
 * Declares the operations of one HTTP exchange: writing request headers, creating a request body
 * sink, flushing and finishing the request, reading response headers, opening the response body,
 * and canceling.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Sink;

public interface HttpCodec {
    void cancel();

    Sink createRequestBody(Request request, long contentLength);

    void finishRequest();

    void flushRequest();

    ResponseBody openResponseBody(Response response);

    Response.Builder readResponseHeaders(boolean expectContinue) throws ProtocolException, HttpProtocolFailure;

    void writeRequestHeaders(Request request) throws IOException;
}
