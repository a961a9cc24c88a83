// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired by Server.join once the player is online. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
