/*
 * When a player joins and auto-open-on-join is set, schedules the main form to open for that
 * player after a configured, clamped delay, if they are a Bedrock player.
 */
package dev.che1s.globalmarketplusbedrock.listener;

import dev.che1s.globalmarketplusbedrock.BedrockUtil;
import dev.che1s.globalmarketplusbedrock.FormManager;
import dev.che1s.globalmarketplusbedrock.GlobalMarketPlusBedrock;
import dev.che1s.globalmarketplusbedrock.Scheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final GlobalMarketPlusBedrock plugin;
    private final FormManager formManager;

    public PlayerJoinListener(GlobalMarketPlusBedrock plugin, FormManager formManager) {
        this.plugin = plugin;
        this.formManager = formManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!plugin.getConfig().getBoolean("auto-open-on-join", false)) return;
        Player player = event.getPlayer();
        long delay = plugin.getConfig().getLong("auto-open-delay", 1L);
        // The configured delay is clamped to 1..3600 and multiplied by 20, e.g. 0 becomes 20 and
        // 5000 becomes 72000.
        long safeDelay = Math.max(1L, Math.min(delay, 3600L)) * 20L;

        Scheduler.runTaskLater(plugin, player, () -> {
            // Config, online state and platform are checked again when the task runs, since the
            // setting or the player can change during the delay.
            if (plugin.getConfig().getBoolean("auto-open-on-join", false) && player.isOnline() && BedrockUtil.isBedrock(player)) formManager.openMainForm(player);
        }, safeDelay);
    }
}
