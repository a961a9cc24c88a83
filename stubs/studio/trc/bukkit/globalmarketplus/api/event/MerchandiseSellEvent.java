// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;

/** Fired when a player puts up a listing that sells items (market sell, auction start). */
public class MerchandiseSellEvent extends CancellablePlayerEvent {
    public MerchandiseSellEvent(Player player) {
        super(player);
    }
}
