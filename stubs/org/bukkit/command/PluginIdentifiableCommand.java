// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command that belongs to a plug-in. */
public interface PluginIdentifiableCommand {
    Plugin getPlugin();
}
