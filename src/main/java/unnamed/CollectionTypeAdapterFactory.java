package unnamed;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Collection;
import java.util.Iterator;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.type;
        Class<Collection> collectionClass = Collection.class;
        Class<? super T> rawType = typeToken.rawType;
        TypeAdapter<T> adapter = null;
        // Returns null for non-collection types, so Gson moves on to the next factory.
        if (collectionClass.isAssignableFrom(rawType)) {
            $Gson$Preconditions.checkArgument(Collection.class.isAssignableFrom(rawType));
            // Resolves the Collection supertype of the requested type. For example,
            // ArrayList<String> gives Collection<String>.
            Type collectionType = $Gson$Types.resolve(type, rawType, $Gson$Types.getSupertype(type, rawType, Collection.class));
            Type elementType = Object.class;
            // For a wildcard such as "? extends Number", the first upper bound is used.
            if (collectionType instanceof WildcardType) {
                collectionType = ((WildcardType) collectionType).getUpperBounds()[0];
            }
            // A raw collection keeps Object as its element type.
            if (collectionType instanceof ParameterizedType) {
                elementType = ((ParameterizedType) collectionType).getActualTypeArguments()[0];
            }
            TypeAdapter elementTypeAdapter = gson.getAdapter(new TypeToken(elementType));
            // Builds the concrete collection instance that read fills.
            ObjectConstructor<T> constructor = this.constructorConstructor.get(typeToken);
            adapter = new CollectionAdapter(gson, elementType, elementTypeAdapter, constructor);
        }
        return adapter;
    }

    public final ConstructorConstructor constructorConstructor;

    public static final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {
        public CollectionAdapter(Gson gson, Type type, TypeAdapter<E> typeAdapter, ObjectConstructor<? extends Collection<E>> objectConstructor) {
            // Elements are written with the adapter for their runtime class, not only the declared
            // element type.
            this.elementAdapter = new TypeAdapterRuntimeTypeWrapper<>(gson, typeAdapter, type);
            this.constructor = objectConstructor;
        }

        @Override
        public void write(JsonWriter jsonWriter, Collection<E> collection) throws IOException {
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
            // A JSON null yields a null collection, not an empty one.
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
