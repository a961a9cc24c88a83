// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchandise.auction;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

import studio.trc.bukkit.globalmarketplus.merchandise.Currency;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseOption;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;

/** A listing sold to the highest bidder. getPrice is the starting price. */
public class Auction extends Merchandise {
    private final double biddingPrice;
    private final String topBidderName;

    /** topBidderName is null while nobody has bid; biddingPrice is then the starting price. */
    public Auction(long uid, UUID ownerUUID, String ownerName, ItemStack item, double price,
                   Currency currency, long expireTime, MerchandiseOption option,
                   double biddingPrice, String topBidderName) {
        super(uid, MerchandiseType.BIDDING, ownerUUID, ownerName, item, price, 0, false, true,
                currency, expireTime, option);
        this.biddingPrice = biddingPrice;
        this.topBidderName = topBidderName;
    }

    public double getBiddingPrice() {
        return biddingPrice;
    }

    public String getDisplayBiddingPrice() {
        return display(biddingPrice);
    }

    public String getTopBidderName() {
        return topBidderName;
    }

    @Override
    protected double sortPrice() {
        return biddingPrice;
    }
}
