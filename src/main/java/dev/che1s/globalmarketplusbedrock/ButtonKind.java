/*
 * Lists every button kind with its default symbol and default texture path. ButtonAppearance falls
 * back to these when the config gives no override.
 */
package dev.che1s.globalmarketplusbedrock;

enum ButtonKind {
    MARKET("$", "items/emerald"),
    PURCHASE("+", "items/gold_ingot"),
    AUCTION("★", "items/gold_axe"),
    OWN("◆", "items/diamond"),
    MAIL("✉", "items/book_written"),
    STORE("⌂", "blocks/chest_front"),
    LISTING("↑", "items/hopper"),
    SEARCH("?", "items/compass_item"),
    ALL("≡", "items/book_normal"),
    PROFILE("✎", "items/name_tag"),
    CATEGORY("▤", "items/book_normal"),
    SORT("↕", "items/comparator"),
    REFRESH("↻", "items/clock_item"),
    BACK("←", "items/arrow"),
    PREVIOUS("«", "items/arrow"),
    NEXT("»", "items/arrow"),
    CONFIRM("✓", "items/emerald"),
    CANCEL("×", "blocks/barrier"),
    /**
     * DELETE repeats CANCEL's symbol and texture, so only config overrides can set the two apart.
     */
    DELETE("×", "blocks/barrier"),
    EDIT("✎", "items/feather"),
    OPTIONS("⚙", "items/redstone_dust"),
    CONTAINER("▣", "items/shulker_shell"),
    COLLECT("↓", "items/minecart_chest"),
    ADD("+", "items/emerald"),
    SUBTRACT("−", "items/redstone_dust");

    final String symbol;
    final String path;

    ButtonKind(String symbol, String path) {
        this.symbol = symbol;
        // The path is stored with the "textures/" prefix, so MARKET's path becomes
        // "textures/items/emerald".
        this.path = "textures/" + path;
    }
}
