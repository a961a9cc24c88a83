// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** Fired when an auction ends (e.g. its owner confirms it early). */
public class AuctionEndEvent extends PlayerEvent {
    public AuctionEndEvent(Player player) {
        super(player);
    }
}
