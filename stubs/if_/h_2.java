// Stand-in for the obfuscated subscribe annotation of an event bus: marks a method that receives
// posted events (see events.EventBusRegistry).
package if_;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface h_2 {
}
