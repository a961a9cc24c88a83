// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    int getTaskId();

    /** Removes the task if it has not run yet. */
    void cancel();
}
