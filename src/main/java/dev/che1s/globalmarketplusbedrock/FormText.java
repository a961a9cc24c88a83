/*
 * Looks up language strings with fallbacks and fills them for a player. It applies PlaceholderAPI
 * placeholders first, then named arguments through LanguageManager.format. plain strips colours
 * from the result, and message sends a prefixed, colour-translated chat line.
 */
package dev.che1s.globalmarketplusbedrock;

import dev.che1s.globalmarketplusbedrock.i18n.LanguageManager;

import java.util.Collections;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

final class FormText {
    private final GlobalMarketPlusBedrock plugin;

    FormText(GlobalMarketPlusBedrock plugin) {
        this.plugin = plugin;
    }

    String get(String path) {
        return plugin.lang().text(path);
    }

    String get(String path, String fallback) {
        String value = plugin.lang().text(path);
        // A result equal to the path is treated as missing and replaced by the fallback.
        return value.equals(path) ? fallback : value;
    }

    String resolve(Player player, String text, Map<String, String> values) {
        String result = text == null ? "" : text;
        // PlaceholderAPI runs only if the text contains % and the plugin is enabled; if it fails,
        // the unresolved text is kept and formatting continues.
        if (result.contains("%") && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            try {
                result = PapiHook.setPlaceholders(player, result);
            } catch (RuntimeException | LinkageError ex) {
                RateLimitedLog.failure(I18n.text("logs.papi-failed"), ex);
            }
        }
        // Values are flattened into alternating key and value entries, e.g. {balance=10} becomes
        // ["balance", "10"].
        String[] arguments = new String[values.size() * 2];
        int index = 0;
        for (Map.Entry<String, String> value : values.entrySet()) {
            arguments[index++] = value.getKey();
            arguments[index++] = value.getValue();
        }
        return LanguageManager.format(result, arguments);
    }

    String plain(Player player, String text) {
        return MarketService.stripColors(resolve(player, text, Collections.emptyMap()));
    }

    void message(Player player, String path) {
        // {prefix} is replaced with messages.prefix, and a missing or empty message sends nothing.
        String raw = get(path, "").replace("{prefix}", get("messages.prefix", ""));
        if (!raw.isEmpty()) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', resolve(player, raw, Collections.emptyMap())));
        }
    }
}
