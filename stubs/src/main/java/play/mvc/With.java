// Stand-in for Play Framework 2.1's play.mvc.With: the action class that an annotation adds to
// the chain of the controller method it marks.
package play.mvc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface With {
	Class<? extends Action<?>> value();
}
