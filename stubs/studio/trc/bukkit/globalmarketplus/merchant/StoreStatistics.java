// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchant;

/** Counters of a merchant's store. */
public class StoreStatistics {
    private final int totalSoldNumber;
    private final int totalPurchasedItems;
    private final int totalAuctionNumber;

    public StoreStatistics(int totalSoldNumber, int totalPurchasedItems, int totalAuctionNumber) {
        this.totalSoldNumber = totalSoldNumber;
        this.totalPurchasedItems = totalPurchasedItems;
        this.totalAuctionNumber = totalAuctionNumber;
    }

    public int getTotalSoldNumber() {
        return totalSoldNumber;
    }

    public int getTotalPurchasedItems() {
        return totalPurchasedItems;
    }

    public int getTotalAuctionNumber() {
        return totalAuctionNumber;
    }
}
