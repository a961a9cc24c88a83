// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit;

/** A world is only a name here (stand-in: concrete class). */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
