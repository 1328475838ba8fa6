/*
 * Runtime-retained annotation on fields and methods that carries a JSON name in value and extra
 * names in alternate, which is empty by default.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@Documented
public abstract @interface SerializedName {
	public abstract String[] alternate() default {};
	public abstract String value();
}
