package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: {@code new TypeToken<List<X>>(){}.type}.
 */
public class TypeToken<T> {
    public final Type type;

    protected TypeToken() {
        // Works only through an anonymous subclass with a type argument; a raw subclass makes this
        // cast fail.
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
