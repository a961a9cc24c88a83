// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import studio.trc.bukkit.globalmarketplus.api.Merchant;

/** A merchant's store front. */
public class MerchantStore {
    private final UUID ownerUUID;
    private final String storeName;
    private final String displayStoreName;
    private final List<String> storeDescription;
    private final boolean storeClosed;
    private final StoreStatistics statistics;

    public MerchantStore(UUID ownerUUID, String storeName, String displayStoreName, List<String> storeDescription,
                         boolean storeClosed, StoreStatistics statistics) {
        this.ownerUUID = ownerUUID;
        this.storeName = storeName;
        this.displayStoreName = displayStoreName;
        this.storeDescription = List.copyOf(storeDescription);
        this.storeClosed = storeClosed;
        this.statistics = statistics;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getDisplayStoreName() {
        return displayStoreName;
    }

    /** A copy of the description lines. */
    public List<String> getStoreDescription() {
        return new ArrayList<>(storeDescription);
    }

    public boolean isStoreClosed() {
        return storeClosed;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public Merchant getMerchant() {
        return Merchant.getMerchant(ownerUUID);
    }

    public StoreStatistics getStatistics() {
        return statistics;
    }
}
