/*
 * Creates instances by calling a stored reflective Method on target with the requested class,
 * after checkInstantiable has checked that class.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveCall extends UnsafeAllocator {

  public final Method method;

  public final Object target;


  public ReflectiveCall(Method method, Object target) {

    this.method = method;

    this.target = target;
  }

  @Override
  public <T> T newInstance(Class<T> c)
      throws IllegalAccessException, InvocationTargetException {
    checkInstantiable(c);
    // The result is cast to T without checking; exceptions from invoke propagate as declared.
    return (T) method.invoke(target, c);
  }
}
