// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;

/** Fired when a player puts up a listing that buys items (market buy). */
public class MerchandiseBuyEvent extends CancellablePlayerEvent {
    public MerchandiseBuyEvent(Player player) {
        super(player);
    }
}
