// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods PluginManager.registerEvents registers. */
public interface Listener {
}
