// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;

/** Fired when a player picks up one mail. */
public class MailPickupEvent extends CancellablePlayerEvent {
    public MailPickupEvent(Player player) {
        super(player);
    }
}
