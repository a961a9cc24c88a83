// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api;

import org.bukkit.inventory.ItemStack;

/** How the market names items. */
public final class ItemDisplay {
    private static final ItemDisplay INSTANCE = new ItemDisplay();

    private ItemDisplay() {
    }

    public static ItemDisplay getInstance() {
        return INSTANCE;
    }

    /** The item's custom display name, or null when it has none (the caller then picks its own name). */
    public String getItemDisplayName(ItemStack item) {
        return item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : null;
    }
}
