package unnamed;

import java.lang.reflect.Modifier;

/**
 * Creates an instance of a class without running its constructors.
 */
public abstract class UnsafeAllocator {
    public abstract <T> T newInstance(Class<T> c) throws Exception;

    /** Interfaces and abstract classes cannot be instantiated. */
    public static void checkInstantiable(Class<?> c) {
        int modifiers = c.getModifiers();
        // Interfaces also carry the abstract modifier, so this check must come first to get the
        // interface message.
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + c.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + c.getName());
        }
    }
}
