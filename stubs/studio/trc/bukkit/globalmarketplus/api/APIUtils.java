// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api;

import org.bukkit.configuration.file.YamlConfiguration;

import studio.trc.bukkit.globalmarketplus.StandInMarketPlugin;

/** Access to the market's own configuration files. */
public final class APIUtils {
    private APIUtils() {
    }

    /** The loaded file of that name in the market's data folder (e.g. "Config.yml"), or null when it does not exist. */
    public static YamlConfiguration getConfig(String file) {
        return StandInMarketPlugin.getInstance().getData().configs.get(file);
    }
}
