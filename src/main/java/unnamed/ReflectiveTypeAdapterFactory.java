/*
 * Declares the abstract per-field contract used with Gson streaming: each BoundField works against
 * a target object, writing through a JsonWriter and reading from a JsonReader.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Holds the per-field binding type that ReflectiveFieldBinding implements.
 */
public final class ReflectiveTypeAdapterFactory {
    public abstract static class BoundField {
        public final boolean serialized;

        protected BoundField(String name, boolean serialized, boolean deserialized) {
            this.serialized = serialized;
        }

        /**
         * All three methods may throw IOException from the stream and IllegalAccessException from
         * reflective field access.
         */
        public abstract boolean isWritten(Object target) throws IOException, IllegalAccessException;

        public abstract void write(JsonWriter writer, Object target) throws IOException, IllegalAccessException;

        public abstract void read(JsonReader reader, Object target) throws IOException, IllegalAccessException;
    }
}
