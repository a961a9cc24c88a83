// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchandise;

import java.math.BigDecimal;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/** One market listing: an item sold or bought by a merchant, wholesale (the whole stack) or retail (per item). */
public class Merchandise {
    private final long uid;
    private final MerchandiseType type;
    private final UUID ownerUUID;
    private final String ownerName;
    private final ItemStack item;
    private final double price;
    private final double retailPrice;
    private final boolean allowRetail;
    private final boolean allowWholesale;
    private final Currency currency;
    private final long expireTime;
    private final MerchandiseOption option;

    /** currency null means the default currency; expireTime is in epoch milliseconds. */
    public Merchandise(long uid, MerchandiseType type, UUID ownerUUID, String ownerName, ItemStack item,
                       double price, double retailPrice, boolean allowRetail, boolean allowWholesale,
                       Currency currency, long expireTime, MerchandiseOption option) {
        this.uid = uid;
        this.type = type;
        this.ownerUUID = ownerUUID;
        this.ownerName = ownerName;
        this.item = item;
        this.price = price;
        this.retailPrice = retailPrice;
        this.allowRetail = allowRetail;
        this.allowWholesale = allowWholesale;
        this.currency = currency;
        this.expireTime = expireTime;
        this.option = option;
    }

    public long getMerchandiseUID() {
        return uid;
    }

    /** A copy, so callers cannot change the listing. */
    public ItemStack getItem() {
        return item.clone();
    }

    public MerchandiseType getMerchandiseType() {
        return type;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public MerchandiseOption getMerchandiseOption() {
        return option;
    }

    public Currency getCurrency() {
        return currency;
    }

    public boolean isAllowRetail() {
        return allowRetail;
    }

    public boolean isAllowWholesale() {
        return allowWholesale;
    }

    /** The wholesale price (for an auction: the starting price). */
    public double getPrice() {
        return price;
    }

    /** The price of one item. */
    public double getRetailPrice() {
        return retailPrice;
    }

    public String getDisplayPrice() {
        return display(price);
    }

    public String getDisplayRetailPrice() {
        return display(retailPrice);
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isExpired() {
        return !option.isNeverExpire() && expireTime <= System.currentTimeMillis();
    }

    /** Negative when this listing comes first in the given order; RANDOM leaves the order to the caller (0). */
    public int compareTo(Merchandise other, MerchandiseSort sort) {
        switch (sort) {
            case PRICE_ASCENDING:
                return Double.compare(sortPrice(), other.sortPrice());
            case PRICE_DESCENDING:
                return Double.compare(other.sortPrice(), sortPrice());
            case NEWEST:
                // UIDs are handed out in order, so the higher one is the newer listing.
                return Long.compare(other.uid, uid);
            default:
                return 0;
        }
    }

    /** The price the sorts compare. */
    protected double sortPrice() {
        return allowWholesale ? price : retailPrice;
    }

    /** e.g. 12.5 gives "12.5 coins", or "12.5 Gems" in the Gems currency. */
    protected String display(double amount) {
        return BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString()
                + " " + (currency == null ? "coins" : currency.getName());
    }
}
