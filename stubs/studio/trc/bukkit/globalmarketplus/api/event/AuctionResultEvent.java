// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** Fired when an auction has been settled. */
public class AuctionResultEvent extends PlayerEvent {
    public AuctionResultEvent(Player player) {
        super(player);
    }
}
