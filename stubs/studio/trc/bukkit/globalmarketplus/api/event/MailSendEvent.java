// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;

/** Fired when a player sends a mail. */
public class MailSendEvent extends CancellablePlayerEvent {
    public MailSendEvent(Player player) {
        super(player);
    }
}
