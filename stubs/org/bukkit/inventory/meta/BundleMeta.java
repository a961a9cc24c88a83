// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/** The meta of a bundle: the stacks it carries, in order. */
public class BundleMeta extends ItemMeta {
    private List<ItemStack> items = new ArrayList<>();

    /** EXTRA: an empty bundle meta. */
    public BundleMeta() {
    }

    /** Copies of the carried stacks. */
    public List<ItemStack> getItems() {
        return copy(items);
    }

    public void setItems(List<ItemStack> items) {
        this.items = items == null ? new ArrayList<>() : copy(items);
    }

    @Override
    public BundleMeta clone() {
        BundleMeta copy = (BundleMeta) super.clone();
        copy.items = copy(items);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && items.equals(((BundleMeta) other).items);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + items.hashCode();
    }

    private static List<ItemStack> copy(List<ItemStack> stacks) {
        List<ItemStack> result = new ArrayList<>();
        for (ItemStack stack : stacks) {
            result.add(stack.clone());
        }
        return result;
    }
}
