/*
 * Base class for JSON tree values. asJsonPrimitive casts or throws IllegalStateException, and
 * toString renders the tree as JSON text through the JSON_ELEMENT adapter.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {
	public JsonPrimitive asJsonPrimitive() {
		if (this instanceof JsonPrimitive) {
			return (JsonPrimitive)this;
		}
		throw new IllegalStateException("Not a JSON Primitive: " + this);
	}

	@Override public String toString() {
		try {
			StringWriter stringWriter = new StringWriter();
			JsonWriter jsonWriter = new JsonWriter(stringWriter);
			// Lenient mode also lets the writer emit values such as NaN.
			jsonWriter.setLenient(true);
			TypeAdapters.JSON_ELEMENT.write(jsonWriter, this);
			return stringWriter.toString();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
