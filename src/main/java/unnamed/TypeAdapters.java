/*
 * Holds a Gson adapter that maps JSON strings, numbers, booleans and null to JsonElement
 * primitives and back. Arrays and objects are refused on read.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class TypeAdapters {
    /** Reads and writes the JSON primitives (and null) that JsonElement has. */
    public static final TypeAdapter<JsonElement> JSON_ELEMENT = new TypeAdapter<JsonElement>() {
        @Override
        public JsonElement read(JsonReader in) throws IOException {
            switch (in.peek()) {
                case STRING:
                    return new JsonPrimitive(in.nextString());
                // A number is kept as its text inside a LazilyParsedNumber, so a long value such
                // as 12345678901234567890 is not rounded when it is read.
                case NUMBER:
                    return new JsonPrimitive(new LazilyParsedNumber(in.nextString()));
                case BOOLEAN:
                    return new JsonPrimitive(in.nextBoolean());
                // A JSON null comes back as Java null, not as an element.
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    throw new IllegalArgumentException("Not a JSON primitive at " + in.getPath());
            }
        }

        @Override
        public void write(JsonWriter out, JsonElement value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // The class of the wrapped value picks the writer call. Anything that is neither a
            // Number nor a Boolean is written as a String.
            Object v = value.asJsonPrimitive().value;
            if (v instanceof Number) {
                out.value((Number) v);
            } else if (v instanceof Boolean) {
                out.value((Boolean) v);
            } else {
                out.value((String) v);
            }
        }
    };
}
