// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchandise;

/** What a listing does: sells items, buys items, or auctions them. ANY means every type. */
public enum MerchandiseType {
    SELLING,
    PURCHASING,
    BIDDING,
    ANY
}
