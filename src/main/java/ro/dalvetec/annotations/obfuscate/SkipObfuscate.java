package ro.dalvetec.annotations.obfuscate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells the obfuscator which names of the annotated class it must keep, for classes called by
 * name from outside (command lines, XSLT extensions).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SkipObfuscate {
  /**
   * @return The class names kept.
   */
  SkipLevel[] classes() default SkipLevel.NOT_SPECIFIED;

  /**
   * @return The field names kept.
   */
  SkipLevel[] fields() default SkipLevel.NOT_SPECIFIED;

  /**
   * @return The method names kept.
   */
  SkipLevel[] methods() default SkipLevel.NOT_SPECIFIED;
}
