// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.scheduler;

/** A scheduled task, as runTask hands it back. */
public interface BukkitTask {
}
