package ro.dalvetec.annotations.obfuscate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose names must survive the obfuscation, for example because a host (the Eclipse
 * plug-in registry) finds it by name.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SkipObfuscate {
  /**
   * @return The level for the class names.
   */
  SkipLevel classes() default SkipLevel.NOT_SPECIFIED;

  /**
   * @return The level for the fields.
   */
  SkipLevel fields() default SkipLevel.NOT_SPECIFIED;

  /**
   * @return The level for the methods.
   */
  SkipLevel methods() default SkipLevel.NOT_SPECIFIED;
}
