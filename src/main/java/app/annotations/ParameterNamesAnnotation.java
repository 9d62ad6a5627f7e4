/*
 * Runtime-retained annotation for methods, constructors and annotation types that holds an array
 * of parameter names, empty by default.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ParameterNamesAnnotation {

    String[] parameterNames() default {};
}
