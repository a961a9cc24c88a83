// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.inventory;

/** A fixed number of item slots (stand-in: concrete class). Empty slots hold null. */
public class Inventory {
    private final ItemStack[] items;

    /** EXTRA: an empty inventory of the given size. */
    public Inventory(int size) {
        items = new ItemStack[size];
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** A copy of the slot array (the stacks themselves are not copied). */
    public ItemStack[] getContents() {
        return items.clone();
    }
}
