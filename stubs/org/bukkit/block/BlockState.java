// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.block;

/** The state of a block, as carried in a block item's meta. */
public interface BlockState {
}
