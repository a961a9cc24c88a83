/*
 * Sets up bStats reporting for the plugin under the platform name bukkit. The server UUID and the
 * enabled switch come from a config file shared with other plugins. Platform fields come from
 * platformData and the plugin version is sent as a custom field. bStats tasks are run through
 * Scheduler.global, and its errors and info go to the plugin logger. The constructor throws
 * IOException when that config cannot be read or created, and shutdown stops the base.
 */
package dev.che1s.globalmarketplusbedrock.metrics;

import dev.che1s.globalmarketplusbedrock.GlobalMarketPlusBedrock;
import dev.che1s.globalmarketplusbedrock.Scheduler;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bstats.MetricsBase;
import org.bstats.config.MetricsConfig;
import org.bstats.json.JsonObjectBuilder;
import org.bukkit.Bukkit;

/**
 * Reports to bStats as a Bukkit plugin, using the server-wide bStats config shared by all plugins.
 */
final class RegionMetrics {

    /**
     * Built once in the constructor and used only by shutdown.
     */
    private final MetricsBase base;

    /**
     * Reads or creates plugins/bStats/config.txt, which holds the server UUID and the opt-out
     * switch.
     */
    RegionMetrics(GlobalMarketPlusBedrock plugin, int serviceId) throws IOException {
        // The parent of the plugin's data folder is the plugins folder, so bStats sits beside the
        // plugin folders rather than inside this one.
        File folder = new File(plugin.getDataFolder().getParentFile(), "bStats");
        MetricsConfig config = new MetricsConfig(new File(folder, "config.txt"), true);
        base = new MetricsBase(
                "bukkit",
                config.getServerUUID(),
                serviceId,
                config.isEnabled(),
                RegionMetrics::platformData,
                builder -> builder.appendField("pluginVersion", plugin.getDescription().getVersion()),
                // Data is gathered on the main thread; bStats sends it from its own thread.
                task -> Scheduler.global(plugin, task),
                plugin::isEnabled,
                (message, error) -> plugin.getLogger().log(Level.WARNING, message, error),
                message -> plugin.getLogger().info(message),
                config.isLogErrorsEnabled(),
                config.isLogSentDataEnabled(),
                config.isLogResponseStatusTextEnabled(),
                false);
    }

    /**
     * Called by bStats whenever it gathers data. The online mode is sent as 1 or 0, and the Java
     * and OS values are read from the standard system properties.
     */
    private static void platformData(JsonObjectBuilder builder) {
        builder.appendField("playerAmount", Bukkit.getOnlinePlayers().size());
        builder.appendField("onlineMode", Bukkit.getOnlineMode() ? 1 : 0);
        builder.appendField("bukkitVersion", Bukkit.getVersion());
        builder.appendField("bukkitName", Bukkit.getName());
        builder.appendField("javaVersion", System.getProperty("java.version"));
        builder.appendField("osName", System.getProperty("os.name"));
        builder.appendField("osArch", System.getProperty("os.arch"));
        builder.appendField("osVersion", System.getProperty("os.version"));
        builder.appendField("coreCount", Runtime.getRuntime().availableProcessors());
    }

    /**
     * Stops the bStats base built in the constructor.
     */
    void shutdown() {
        base.shutdown();
    }
}
