// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a public listener method taking one event. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;

    /** When true the handler is skipped for an event that is already cancelled. */
    boolean ignoreCancelled() default false;
}
