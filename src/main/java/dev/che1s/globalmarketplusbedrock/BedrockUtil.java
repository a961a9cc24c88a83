/*
 * Wraps the two Floodgate calls the plugin needs: checking whether a player joined through
 * Floodgate, and sending a Cumulus form to them. Any runtime or linkage failure becomes a false
 * result plus a rate-limited log line.
 */
package dev.che1s.globalmarketplusbedrock;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.floodgate.api.FloodgateApi;

public final class BedrockUtil {

    private BedrockUtil() {
    }

    public static boolean isBedrock(Player player) {
        try {
            return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
        } catch (RuntimeException | LinkageError t) {
            RateLimitedLog.failure(I18n.text("logs.floodgate-failed"), t);
            return false;
        }
    }

    public static boolean sendForm(Player player, FormBuilder<?, ?, ?> form) {
        try {
            return FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
        } catch (RuntimeException | LinkageError t) {
            RateLimitedLog.failure(I18n.text("logs.floodgate-failed"), t);
            return false;
        }
    }
}
