/*
 * Hands each quitting player to the form manager's cleanupPending so per-player pending data can
 * be dropped.
 */
package dev.che1s.globalmarketplusbedrock.listener;

import dev.che1s.globalmarketplusbedrock.FormManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

    private final FormManager formManager;

    public PlayerQuitListener(FormManager formManager) {
        this.formManager = formManager;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        formManager.cleanupPending(player);
    }
}
