// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.boss;

public enum BarColor {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
