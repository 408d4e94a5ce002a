// Stand-in for the Orbit event bus library: marks a method that receives posted events.
package meteordevelopment.orbit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** Higher runs first; see {@link EventPriority}. */
    int priority() default EventPriority.MEDIUM;
}
