// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;

/** Fired when a player bids on an auction. */
public class AuctionBidEvent extends Event implements Cancellable {
    private final Player player;
    private final Merchandise merchandise;
    private boolean cancelled;

    public AuctionBidEvent(Player player, Merchandise merchandise) {
        this.player = player;
        this.merchandise = merchandise;
    }

    public Player getPlayer() {
        return player;
    }

    public Merchandise getMerchandise() {
        return merchandise;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
