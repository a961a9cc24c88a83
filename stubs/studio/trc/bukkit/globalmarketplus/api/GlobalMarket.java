// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api;

import java.util.ArrayList;
import java.util.List;

import studio.trc.bukkit.globalmarketplus.StandInMarketPlugin;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchant.MerchantStore;

/** The whole market: every listing and every store. */
public final class GlobalMarket {
    private static final GlobalMarket INSTANCE = new GlobalMarket();

    private GlobalMarket() {
    }

    public static GlobalMarket getGlobalMarket() {
        return INSTANCE;
    }

    /** Every listing, expired and hidden ones included. */
    public List<Merchandise> getMerchandises() {
        return new ArrayList<>(StandInMarketPlugin.getInstance().getData().merchandises);
    }

    /** Null when no listing has that UID. */
    public Merchandise getMerchandise(long uid) {
        for (Merchandise merchandise : StandInMarketPlugin.getInstance().getData().merchandises) {
            if (merchandise.getMerchandiseUID() == uid) {
                return merchandise;
            }
        }
        return null;
    }

    /** Every merchant's store, closed ones included. */
    public List<MerchantStore> getMerchantStores() {
        List<MerchantStore> stores = new ArrayList<>();
        for (Merchant merchant : StandInMarketPlugin.getInstance().getData().merchants.values()) {
            stores.add(merchant.getStore());
        }
        return stores;
    }
}
