/*
 * Converts between JSON text and objects through the one gson field that every method uses; the
 * Class overload of fromJson casts to Type and delegates, so both overloads parse alike.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson. Null or unparseable input gives null, never a throw.
 */
public final class JsonUtils {
    public static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static com.google.gson.JsonElement toJsonTree(Object obj) {
        return gson.toJsonTree(obj);
    }
}
