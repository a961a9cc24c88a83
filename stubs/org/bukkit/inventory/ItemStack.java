// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items. Meta equal to a fresh meta of the type is not kept, as in Bukkit. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta; a fresh meta of the right kind when there is none (null for air). */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : freshMeta(type);
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null || meta.equals(freshMeta(type)) ? null : meta.clone();
        return true;
    }

    private static ItemMeta freshMeta(Material type) {
        if (type.isAir()) {
            return null;
        }
        if (type.name().endsWith("SHULKER_BOX")) {
            return new BlockStateMeta();
        }
        return type == Material.BUNDLE ? new BundleMeta() : new ItemMeta();
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemStack)) {
            return false;
        }
        ItemStack stack = (ItemStack) other;
        return type == stack.type && amount == stack.amount && Objects.equals(meta, stack.meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }
}
