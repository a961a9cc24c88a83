// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;

/** Fired when an auction ends (e.g. its owner confirms it early). */
public class AuctionEndEvent extends Event {
    private final Player player;
    private final Merchandise merchandise;

    public AuctionEndEvent(Player player, Merchandise merchandise) {
        this.player = player;
        this.merchandise = merchandise;
    }

    public Player getPlayer() {
        return player;
    }

    public Merchandise getMerchandise() {
        return merchandise;
    }
}
