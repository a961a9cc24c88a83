// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;

/** Fired when a player deletes every mail of a mailbox. */
public class MailDeleteAllEvent extends CancellablePlayerEvent {
    public MailDeleteAllEvent(Player player) {
        super(player);
    }
}
