// Stand-in for the placeholder plug-in (no registry serves it): enabled by the host under the name "PlaceholderAPI".
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** No behaviour of its own; the API lives in PlaceholderAPI. */
public final class PlaceholderAPIPlugin extends JavaPlugin {
}
