/*
 * Gives Gson one fixed adapter for two raw classes and declines every other type with null, so
 * Gson moves on to its next factory.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class SingleTypeAdapterFactory implements TypeAdapterFactory {
  public final Class exactType;
  public final Class superType;
  public final TypeAdapter adapter;

  
  public SingleTypeAdapterFactory(Class exactType, Class superType, TypeAdapter adapter) {
    this.exactType = exactType;
    this.superType = superType;
    this.adapter = adapter;
  }

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // Raw classes are compared by identity, so subclasses do not match and type arguments are
    // ignored.
    if (type.getRawType() == exactType || type.getRawType() == superType) {
      return adapter;
    }
    return null;
  }

  
  @Override
  public String toString() {
    return "Factory[type=" + exactType.getName() + "+" + superType.getName() + ","
        + "adapter=" + adapter + "]";
  }

}
