// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Fired when a player deletes one mail. */
public class MailDeleteEvent extends Event implements Cancellable {
    private final Player player;
    private final long mailUID;
    private boolean cancelled;

    public MailDeleteEvent(Player player, long mailUID) {
        this.player = player;
        this.mailUID = mailUID;
    }

    public Player getPlayer() {
        return player;
    }

    public long getMailUID() {
        return mailUID;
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
