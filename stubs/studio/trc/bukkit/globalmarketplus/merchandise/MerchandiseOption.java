// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchandise;

/** The switches of one listing. */
public class MerchandiseOption {
    private final boolean hiddenMerchandise;
    private final boolean hiddenMerchantName;
    private final boolean neverExpire;
    private final boolean unlimited;

    public MerchandiseOption(boolean hiddenMerchandise, boolean hiddenMerchantName, boolean neverExpire, boolean unlimited) {
        this.hiddenMerchandise = hiddenMerchandise;
        this.hiddenMerchantName = hiddenMerchantName;
        this.neverExpire = neverExpire;
        this.unlimited = unlimited;
    }

    public boolean isHiddenMerchandise() {
        return hiddenMerchandise;
    }

    public boolean isHiddenMerchantName() {
        return hiddenMerchantName;
    }

    public boolean isNeverExpire() {
        return neverExpire;
    }

    public boolean isUnlimited() {
        return unlimited;
    }
}
