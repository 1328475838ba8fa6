/*
 * Gson type adapter factory that drops values of excluded classes. A class is excluded for one
 * direction if it is an anonymous or local non-enum class, or if any strategy for that direction
 * skips it. create returns null when neither direction is excluded, so Gson moves on to other
 * factories. Otherwise it returns an adapter that handles the excluded direction itself and lazily
 * fetches the next adapter for the other direction. While both strategy lists stay empty, only the
 * anonymous/local rule applies.
 */
package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Excluder implements TypeAdapterFactory, Cloneable {
    public static final Excluder DEFAULT = new Excluder();
    /**
     * Separate lists let a class be skipped on write but still read, or the reverse. isExcluded
     * picks one list by its serialize flag.
     */
    public List<ExclusionStrategy> serializationStrategies = Collections.emptyList();
    public List<ExclusionStrategy> deserializationStrategies = Collections.emptyList();

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
        final Class<? super T> rawType = typeToken.getRawType();
        final boolean skipSerialize = isExcluded(rawType, true);
        final boolean skipDeserialize = isExcluded(rawType, false);
        if (!skipSerialize && !skipDeserialize) {
            return null;
        }
        // Excluded directions write null / skip the value; the others go to the next matching adapter
        return new TypeAdapter<T>() {
            // Cached on first use. getDelegateAdapter with this factory passes over it and returns
            // the adapter Gson would pick next, so the call does not loop back here.
            public TypeAdapter<T> delegate;

            @Override
            public T read(JsonReader jsonReader) throws IOException {
                if (skipDeserialize) {
                    jsonReader.skipValue();
                    return null;
                }
                TypeAdapter<T> typeAdapter = this.delegate;
                if (typeAdapter == null) {
                    typeAdapter = gson.getDelegateAdapter(Excluder.this, typeToken);
                    this.delegate = typeAdapter;
                }
                return typeAdapter.read(jsonReader);
            }

            @Override
            public void write(JsonWriter jsonWriter, T t) throws IOException {
                if (skipSerialize) {
                    jsonWriter.nullValue();
                    return;
                }
                TypeAdapter<T> typeAdapter = this.delegate;
                if (typeAdapter == null) {
                    typeAdapter = gson.getDelegateAdapter(Excluder.this, typeToken);
                    this.delegate = typeAdapter;
                }
                typeAdapter.write(jsonWriter, t);
            }
        };
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Stops at the first strategy that skips the class. With an empty list, only the
     * anonymous/local rule can exclude a class.
     */
    public boolean isExcluded(Class<?> cls, boolean serialize) {
        if (isAnonymousOrLocal(cls)) {
            return true;
        }
        Iterator<ExclusionStrategy> it = (serialize ? this.serializationStrategies : this.deserializationStrategies).iterator();
        while (it.hasNext()) {
            if (it.next().shouldSkipClass(cls)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAnonymousOrLocal(Class<?> cls) {
        // Enums are kept even when anonymous, because enum constants with bodies are anonymous
        // subclasses of their enum.
        return !Enum.class.isAssignableFrom(cls) && (cls.isAnonymousClass() || cls.isLocalClass());
    }
}
