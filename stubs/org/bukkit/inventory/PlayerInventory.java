// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 41 slots; the hotbar is slots 0..8 and one of them is held. */
public class PlayerInventory extends Inventory {
    private int heldSlot;

    /** EXTRA: an empty player inventory holding slot 0. */
    public PlayerInventory() {
        super(41);
    }

    /** The held stack, never null: an AIR stack when the slot is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    /** EXTRA: selects the held hotbar slot (0..8). */
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }
}
