// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.event;

/** Something that happened; listeners get it by their handler's parameter type (no HandlerList here). */
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
