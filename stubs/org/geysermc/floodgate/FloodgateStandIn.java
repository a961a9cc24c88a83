// Stand-in for the Bedrock device bridge's plug-in (no registry serves it): enabled by the host under the name "floodgate".
package org.geysermc.floodgate;

import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.FloodgateApi;

/** The API lives in FloodgateApi; stopping the bridge drops the forms it shows. */
public final class FloodgateStandIn extends JavaPlugin {
    @Override
    public void onDisable() {
        FloodgateApi.getInstance().closeAll();
    }
}
