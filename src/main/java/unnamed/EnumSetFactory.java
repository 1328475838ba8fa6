/*
 * Lets Gson create an empty EnumSet for a declared type. The enum class is read from the type's
 * first type argument, and any other shape of type is rejected with a JsonRuntimeException.
 */
package unnamed;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public class EnumSetFactory implements ObjectConstructor<Object> {

  public final Type type;


  public EnumSetFactory(ConstructorConstructor constructorConstructor, Type type) {
    this.type = type;
  }

  @Override
  public Object construct() {
    Type type = this.type;
    if (!(type instanceof ParameterizedType)) {
      // A raw EnumSet carries no element type, so it cannot be built.
      throw new JsonRuntimeException(
          "Invalid EnumSet type: " + this.type.toString());
    }
    Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
    if (!(elementType instanceof Class)) {
      // A wildcard or type variable here is not a concrete enum class and is rejected.
      throw new JsonRuntimeException(
          "Invalid EnumSet type: " + this.type.toString());
    }
    return EnumSet.noneOf((Class) elementType);
  }
}
