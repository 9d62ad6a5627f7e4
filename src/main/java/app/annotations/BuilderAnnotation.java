/*
 * Runtime-retained type annotation carrying two strings: buildMethod, defaulting to "build", and
 * withPrefix, defaulting to "with".
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BuilderAnnotation {
    String buildMethod() default "build";
    String withPrefix() default "with";
}
