// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** Fired when a player's merchant data has been loaded (on join). */
public class MerchantDataLoadedEvent extends PlayerEvent {
    public MerchantDataLoadedEvent(Player player) {
        super(player);
    }
}
