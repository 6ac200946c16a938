/*
 * Marks a controller class or method so IpLimitAction admits only callers matching addresses, a
 * comma-separated list of addresses or "*" patterns.
 */
package dna.play.util.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import play.mvc.With;

@With(IpLimitAction.class)
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface IpLimit {
    String addresses() default "";
}
