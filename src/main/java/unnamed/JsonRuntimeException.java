/*
 * Unchecked parse error built on Gson's JsonParseException, from either a message or a cause.
 */
package unnamed;

import com.google.gson.JsonParseException;

public final class JsonRuntimeException extends JsonParseException {
	private static final long serialVersionUID = 1L;

	public JsonRuntimeException(String message) {
		super(message);
	}

	public JsonRuntimeException(Throwable cause) {
		super(cause);
	}
}
