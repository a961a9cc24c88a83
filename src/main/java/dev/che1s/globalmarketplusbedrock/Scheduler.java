package dev.che1s.globalmarketplusbedrock;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's main thread. The player names whose task it is; Bukkit has a single
 * main thread, so player tasks and global tasks all go through the same scheduler.
 */
public final class Scheduler {
    private Scheduler() {
    }

    /**
     * Runs the task on the next tick for the enabled plugin.
     */
    public static void runTask(Player player, Runnable task) {
        Bukkit.getScheduler().runTask(GlobalMarketPlusBedrock.getInstance(), task);
    }

    public static void runTaskLater(Plugin plugin, Player player, Runnable task, long ticks) {
        Bukkit.getScheduler().runTaskLater(plugin, task, ticks);
    }

    public static void global(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
