// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;

/** Fired when a player's transaction on a listing has gone through. */
public class TransactionResultEvent extends Event {
    private final Player trader;
    private final Merchandise merchandise;

    public TransactionResultEvent(Player trader, Merchandise merchandise) {
        this.trader = trader;
        this.merchandise = merchandise;
    }

    public Player getTrader() {
        return trader;
    }

    public Merchandise getMerchandise() {
        return merchandise;
    }
}
