// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A shulker box state with its 27-slot inventory. */
public interface ShulkerBox extends BlockState {
    Inventory getInventory();
}
