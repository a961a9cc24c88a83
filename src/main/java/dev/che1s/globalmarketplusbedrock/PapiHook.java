package dev.che1s.globalmarketplusbedrock;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/** Soft PlaceholderAPI boundary, exercised only when that plugin is enabled. */
public final class PapiHook {
    private PapiHook() {
    }

    /**
     * Callers catch LinkageError, so a PlaceholderAPI failure here falls back instead of failing.
     */
    public static String setPlaceholders(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
