// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.mailbox;

/** The orders a merchant can pick for the mailbox. */
public enum ItemMailSort {
    NEWEST("Newest first"),
    OLDEST("Oldest first"),
    EXPIRING_SOON("Expiring soon"),
    RANDOM("Random");

    private final String description;

    ItemMailSort(String description) {
        this.description = description;
    }

    public String getName() {
        return name();
    }

    public String getDescription() {
        return description;
    }

    public static ItemMailSort getDefaultSort() {
        return NEWEST;
    }
}
