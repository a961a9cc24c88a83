/*
 * Starts or stops a RegionMetrics reporter according to the bstats.enabled config flag. reload and
 * shutdown are synchronized, so at most one reporter exists at a time.
 */
package dev.che1s.globalmarketplusbedrock.metrics;

import dev.che1s.globalmarketplusbedrock.GlobalMarketPlusBedrock;

import java.io.IOException;

public final class MetricsService {

    // bStats service id
    public static final int SERVICE_ID = 0;

    private final GlobalMarketPlusBedrock plugin;

    private RegionMetrics reporter;

    public MetricsService(GlobalMarketPlusBedrock plugin) {
        this.plugin = plugin;
    }

    public synchronized void reload() {
        if (!plugin.getConfig().getBoolean("bstats.enabled", true)) {
            shutdown();
            return;
        }
        // Already running: reload keeps the existing reporter instead of creating another.
        if (reporter != null) return;
        try {
            reporter = new RegionMetrics(plugin, SERVICE_ID);
        } catch (IOException | RuntimeException error) {
            plugin.getLogger().warning(plugin.lang().text("logs.metrics-failed", "error", error.toString()));
        }
    }

    public synchronized void shutdown() {
        if (reporter != null) reporter.shutdown();
        reporter = null;
    }
}
