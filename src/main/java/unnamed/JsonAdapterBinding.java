/*
 * Runtime-retained annotation for types or fields that names a class in value; nullSafe is true
 * unless set.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonAdapterBinding {
    boolean nullSafe() default true;

    Class<?> value();
}
