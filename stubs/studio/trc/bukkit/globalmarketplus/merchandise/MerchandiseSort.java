// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchandise;

/** The orders a merchant can pick for market listings. */
public enum MerchandiseSort {
    PRICE_ASCENDING("Price: low to high"),
    PRICE_DESCENDING("Price: high to low"),
    NEWEST("Newest first"),
    RANDOM("Random");

    private final String description;

    MerchandiseSort(String description) {
        this.description = description;
    }

    public String getName() {
        return name();
    }

    public String getDescription() {
        return description;
    }

    public static MerchandiseSort getDefaultSort() {
        return NEWEST;
    }
}
