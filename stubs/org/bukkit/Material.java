// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit;

/** Item and block types (a small selection). */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, OAK_LOG, OAK_PLANKS, COBBLESTONE, COAL,
    IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, NETHERITE_INGOT, DIAMOND_SWORD, IRON_SWORD,
    DIAMOND_PICKAXE, BOW, ARROW, BREAD, APPLE, GOLDEN_APPLE, COOKED_BEEF, WHEAT, BOOK,
    ENCHANTED_BOOK, PAPER, FEATHER, STRING, SHULKER_BOX, RED_SHULKER_BOX, BLUE_SHULKER_BOX,
    BUNDLE, ELYTRA, TOTEM_OF_UNDYING, ENDER_PEARL, EXPERIENCE_BOTTLE, NAME_TAG;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }
}
