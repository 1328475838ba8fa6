package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public interface HttpCodec {
    void cancel();

    Sink createRequestBody(Request request, long contentLength);

    void finishRequest();

    void flushRequest();

    ResponseBody openResponseBody(Response response);

    Response.Builder readResponseHeaders(boolean expectContinue) throws ProtocolException, HttpProtocolFailure;

    void writeRequestHeaders(Request request) throws IOException;
}
