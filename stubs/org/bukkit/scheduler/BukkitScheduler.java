// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the ticking thread (stand-in: concrete class). Any thread may schedule; Server.tick()
 * runs what is due. A disabled plug-in may not schedule.
 */
public class BukkitScheduler {
    private final Server server;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Queue<Task> tasks = new ConcurrentLinkedQueue<>();

    /** EXTRA: made by the Server. */
    public BukkitScheduler(Server server) {
        this.server = server;
    }

    /** Runs the task on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    /** Runs the task after the given number of ticks (at least one). */
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task scheduled = new Task(nextId.getAndIncrement(), plugin, task,
                server.getCurrentTick() + Math.max(1, delay));
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** EXTRA (called by Server.tick): runs, in scheduling order, every task due by the given tick. */
    public void runDueTasks(long tick) {
        for (Task task : tasks) {
            if (task.due <= tick && tasks.remove(task)) {
                try {
                    task.runnable.run();
                } catch (Throwable error) {
                    server.getLogger().log(Level.WARNING, "Task #" + task.id + " for "
                            + task.plugin.getDescription().getFullName() + " generated an exception", error);
                }
            }
        }
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long due;

        Task(int id, Plugin plugin, Runnable runnable, long due) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
        }
    }
}
