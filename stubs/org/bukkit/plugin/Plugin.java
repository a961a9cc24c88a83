// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** A plug-in as the server and other plug-ins see it. */
public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    File getDataFolder();

    Logger getLogger();

    void onEnable();

    void onDisable();
}
