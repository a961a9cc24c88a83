// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.inventory.meta;

import java.util.Arrays;

import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** The meta of every shulker box item: it holds a shulker box state with 27 slots. */
public class BlockStateMeta extends ItemMeta {
    private Shulker state = new Shulker(new ItemStack[27]);

    /** EXTRA: a meta holding an empty shulker box. */
    public BlockStateMeta() {
    }

    /** A copy of the held state. */
    public BlockState getBlockState() {
        return state.copy();
    }

    public void setBlockState(BlockState blockState) {
        if (!(blockState instanceof ShulkerBox)) {
            throw new IllegalArgumentException("Invalid blockState for a shulker box: " + blockState);
        }
        state = new Shulker(((ShulkerBox) blockState).getInventory().getContents());
    }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = state.copy();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other)
                && Arrays.equals(state.inventory.getContents(), ((BlockStateMeta) other).state.inventory.getContents());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(state.inventory.getContents());
    }

    /** The shulker box state this meta makes. */
    private static final class Shulker implements ShulkerBox {
        private final Inventory inventory = new Inventory(27);

        /** Holds clones of the given stacks. */
        Shulker(ItemStack[] contents) {
            for (int i = 0; i < contents.length && i < 27; i++) {
                inventory.setItem(i, contents[i] == null ? null : contents[i].clone());
            }
        }

        Shulker copy() {
            return new Shulker(inventory.getContents());
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
