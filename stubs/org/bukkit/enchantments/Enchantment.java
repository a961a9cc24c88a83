// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.enchantments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;

/** An enchantment type; one shared instance per key. */
public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new ConcurrentHashMap<>();

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.computeIfAbsent(key, Enchantment::new);
    }

    public NamespacedKey getKey() {
        return key;
    }
}
