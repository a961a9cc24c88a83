// Stand-in for the Bedrock device bridge's plug-in (no registry serves it): enabled by the host under the name "floodgate".
package org.geysermc.floodgate;

import org.bukkit.plugin.java.JavaPlugin;

/** No behaviour of its own; the API lives in FloodgateApi. */
public final class FloodgateStandIn extends JavaPlugin {
}
