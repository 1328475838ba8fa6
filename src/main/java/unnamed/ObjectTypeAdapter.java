/*
 * Reads any JSON value into plain Java structures for a declared type of Object, recursing through
 * arrays and objects. It writes such values by looking up the adapter for each value's runtime
 * class.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends TypeAdapter<Object> {
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
		@SuppressWarnings("unchecked")
		@Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			// Returning null for any other raw type lets Gson try the next factory.
			if (type.getRawType() == Object.class) {
				return (TypeAdapter<T>) new ObjectTypeAdapter(gson);
			}
			return null;
		}
	};

	public final Gson gson;

	public ObjectTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		switch (token) {
		case BEGIN_ARRAY:
			List<Object> list = new ArrayList<>();

			in.beginArray();
			while (in.hasNext()) {
				list.add(read(in));
			}
			in.endArray();
			return list;

		case BEGIN_OBJECT:
			// LinkedTreeMap keeps keys in reading order, and a repeated name overwrites the
			// earlier value.
			Map<String, Object> map = new LinkedTreeMap<>();

			in.beginObject();
			while (in.hasNext()) {
				map.put(in.nextName(), read(in));
			}
			in.endObject();
			return map;

		case STRING:
			return in.nextString();

		case NUMBER:
			// Every number becomes a Double, so 3 reads back as 3.0, and whole numbers beyond 2^53
			// lose precision.
			return in.nextDouble();

		case BOOLEAN:
			return in.nextBoolean();

		case NULL:
			in.nextNull();
			return null;

		case END_DOCUMENT:
		case NAME:
		case END_OBJECT:
		case END_ARRAY:
		default:
			// These tokens cannot start a value, so any of them ends the read with
			// IllegalStateException.
			throw new IllegalStateException();
		}
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}

		TypeAdapter typeAdapter = gson.getAdapter(TypeToken.get(value.getClass()));
		// The runtime class resolving back to this adapter would recurse forever, so a plain
		// Object is written as an empty object.
		if (typeAdapter instanceof ObjectTypeAdapter) {
			out.beginObject();
			out.endObject();
			return;
		}

		typeAdapter.write(out, value);
	}
}
