// Stand-in for the placeholder plug-in's API (no registry serves it): only the members this project calls, plus registering identifiers.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/** Replaces %player_name% and %<identifier>_<params>% of registered identifiers; unknown ones stay as written. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%\\s]+)%");
    private static final Map<String, BiFunction<Player, String, String>> RESOLVERS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** EXTRA: the resolver gets the player and the params; null leaves the placeholder as written. */
    public static void register(String identifier, BiFunction<Player, String, String> resolver) {
        RESOLVERS.put(identifier, resolver);
    }

    public static String setPlaceholders(Player player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = resolve(player, matcher.group(1), matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String resolve(Player player, String identifier, String params) {
        if (identifier.equals("player") && params.equals("name")) {
            return player.getName();
        }
        BiFunction<Player, String, String> resolver = RESOLVERS.get(identifier);
        return resolver == null ? null : resolver.apply(player, params);
    }
}
