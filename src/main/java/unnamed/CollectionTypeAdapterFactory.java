/*
 * Gson factory that writes any Collection type as a JSON array and reads arrays back into a new
 * collection. create resolves the element type, gets that type's adapter from the Gson instance
 * and gets a constructor for the concrete collection class. It hands all three to
 * CollectionAdapter, which does the per-element work in both directions.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class<? super T> rawType = typeToken.getRawType();
        TypeAdapter<T> adapter = null;
        // Returning null for non-collection types tells Gson to ask the next factory.
        if (Collection.class.isAssignableFrom(rawType)) {
            $Gson$Preconditions.checkArgument(Collection.class.isAssignableFrom(rawType));
            // The element type of the Collection supertype: ArrayList<String> gives String, a
            // wildcard its first upper bound, and a raw collection Object.
            Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
            TypeAdapter elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
            // Gives a way to build a new empty collection on each read, using a default
            // implementation when the type is an interface such as List.
            ObjectConstructor<T> constructor = this.constructorConstructor.get(typeToken);
            adapter = new CollectionAdapter(gson, elementType, elementTypeAdapter, constructor);
        }
        return adapter;
    }

    public final ConstructorConstructor constructorConstructor;

    public static final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {
        public CollectionAdapter(Gson gson, Type type, TypeAdapter<E> typeAdapter, ObjectConstructor<? extends Collection<E>> objectConstructor) {
            // The element adapter is wrapped together with the declared element type, and every
            // element goes through this wrapper.
            this.elementAdapter = new TypeAdapterRuntimeTypeWrapper<>(gson, typeAdapter, type);
            this.constructor = objectConstructor;
        }

        @Override
        public void write(JsonWriter jsonWriter, Collection<E> collection) throws IOException {
            // A null collection writes JSON null. Otherwise elements go out in iterator order, so
            // a List holding 1 and 2 becomes [1,2].
            if (collection == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginArray();
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                this.elementAdapter.write(jsonWriter, (E) it.next());
            }
            jsonWriter.endArray();
        }

        @Override
        public Collection<E> read(JsonReader jsonReader) throws IOException {
            // JSON null yields null, not an empty collection. Any other token that is not an array
            // fails at beginArray.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            Collection<E> collection = this.constructor.construct();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                collection.add(this.elementAdapter.read(jsonReader));
            }
            jsonReader.endArray();
            return collection;
        }

        public final TypeAdapter<E> elementAdapter;

        public final ObjectConstructor<? extends Collection<E>> constructor;
    }
}
