// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Fired when a player's merchant data has been loaded (on join). */
public class MerchantDataLoadedEvent extends Event {
    private final Player player;

    public MerchantDataLoadedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
