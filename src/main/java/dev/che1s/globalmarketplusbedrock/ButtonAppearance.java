/*
 * Reads the button-style config once into per-kind images and symbols plus two colour prefixes,
 * then decorates form button labels. Function buttons get the function prefix and an optional
 * symbol, and product buttons get only the product prefix. Turning images off stores null images,
 * and turning symbols off stores empty symbols.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.geysermc.cumulus.util.FormImage;

final class ButtonAppearance {

    private final Map<ButtonKind, FormImage> images = new EnumMap<>(ButtonKind.class);
    private final Map<ButtonKind, String> symbols = new EnumMap<>(ButtonKind.class);
    private final String functionPrefix;
    private final String productPrefix;

    ButtonAppearance(ConfigurationSection config) {
        // The bold code is appended after the colour, since color() keeps only colour codes and
        // would drop a configured format.
        functionPrefix = color(config.getString("button-style.function-color", "&8"))
                + (config.getBoolean("button-style.function-bold", true) ? "§l" : "");
        productPrefix = color(config.getString("button-style.product-color", "&2"));
        for (ButtonKind kind : ButtonKind.values()) {
            String key = kind.name().toLowerCase(Locale.ROOT);
            String base = "button-style.functions." + key;
            // The default image spec is "path;;" followed by the kind's texture path, and
            // ItemIconResolver.parse turns it into a FormImage.
            images.put(kind, config.getBoolean("button-style.images", true)
                    ? ItemIconResolver.parse(config.getString(base + ".image", "path;;" + kind.path)) : null);
            symbols.put(kind, config.getBoolean("button-style.symbols", true)
                    ? MarketService.stripColors(config.getString(base + ".symbol", kind.symbol)) : "");
        }
    }

    FormImage image(ButtonKind kind) {
        return images.get(kind);
    }

    String function(ButtonKind kind, String label) {
        String symbol = symbols.get(kind);
        // An empty symbol adds nothing, so there is no leading space when symbols are off.
        return decorate(label, functionPrefix, symbol.isEmpty() ? "" : symbol + " ");
    }

    String product(String label) {
        return decorate(label, productPrefix, "");
    }

    private static String decorate(String label, String style, String symbol) {
        String plain = MarketService.stripColors(label);
        // Each newline is followed by §r and the style again, so every line of a multi-line label
        // restarts with the same style; e.g. label "A\nB", style "§8", symbol "$ " gives "§r§8$
        // A§r\n§8B§r".
        return "§r" + style + symbol + plain.replace("\n", "§r\n" + style) + "§r";
    }

    // Keeps only the colour codes of the configured value, dropping formats and text.
    private static String color(String raw) {
        String translated = ChatColor.translateAlternateColorCodes('&', raw == null ? "" : raw);
        StringBuilder result = new StringBuilder();
        // The loop stops one short of the end so a trailing § is ignored, and ++i skips the code
        // just copied; e.g. "&a&lX" keeps only "§a".
        for (int i = 0; i + 1 < translated.length(); i++) {
            if (translated.charAt(i) == '§' && "0123456789abcdef".indexOf(translated.charAt(i + 1)) >= 0) result.append('§').append(translated.charAt(++i));
        }
        return result.toString();
    }
}
