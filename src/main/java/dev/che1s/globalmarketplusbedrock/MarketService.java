/*
 * Read-only helpers over the GlobalMarketPlus API that look up merchants, market listings and
 * mailboxes, and format their data as text for forms. Each lookup goes through require, so a null
 * API result becomes a MarketException with a translated message instead of a null the caller must
 * check. Lists are returned as new ArrayLists, so callers can iterate or filter them without
 * touching the API's own lists. Optional sources (PlaceholderAPI, ItemDisplay, option flags, mail
 * type) are wrapped in try blocks; failures go to RateLimitedLog and a fallback value is returned.
 */
package dev.che1s.globalmarketplusbedrock;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import studio.trc.bukkit.globalmarketplus.api.GlobalMarket;
import studio.trc.bukkit.globalmarketplus.api.ItemDisplay;
import studio.trc.bukkit.globalmarketplus.api.Mailbox;
import studio.trc.bukkit.globalmarketplus.api.Merchant;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMail;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMailType;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;
import studio.trc.bukkit.globalmarketplus.merchandise.auction.Auction;

/** Live-query facade; missing API objects raise a MarketException. */
public final class MarketService {
    private MarketService() {
    }

    /**
     * Lookup by online player; throws rather than returning null when the merchant is not loaded.
     */
    public static Merchant getMerchant(Player player) {
        return require(Merchant.getMerchant(player), I18n.text("errors.merchant-not-loaded"));
    }

    /**
     * The UUID and name overloads differ only in the error message shown when the lookup finds
     * nothing.
     */
    static Merchant merchant(UUID owner) {
        return require(Merchant.getMerchant(owner), I18n.text("errors.merchant-missing"));
    }

    static Merchant merchant(String name) {
        return require(Merchant.getMerchant(name), I18n.text("errors.merchant-not-found"));
    }

    /**
     * Returns the value unchanged when it is non-null; every lookup in this class goes through
     * here.
     */
    static <T> T require(T value, String message) {
        if (value == null) {
            throw new MarketException(message);
        }
        return value;
    }

    static List<Merchandise> all() {
        List<Merchandise> list = require(GlobalMarket.getGlobalMarket(), I18n.text("errors.market-unavailable")).getMerchandises();
        // A null list from the market counts as an empty market, not an error.
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** Fresh lookup that rejects removed or expired merchandise. */
    static Merchandise live(long uid) {
        // The outer require reports a missing market and the inner one a removed listing, so
        // failures are checked in order: market, listing, expiry.
        Merchandise item = require(require(GlobalMarket.getGlobalMarket(), I18n.text("errors.market-unavailable")).getMerchandise(uid), I18n.text("errors.item-removed"));
        if (item.isExpired()) {
            throw new MarketException(I18n.text("errors.item-expired"));
        }
        return item;
    }

    static List<ItemMail> mails(UUID owner) {
        List<ItemMail> list = require(Mailbox.getMailbox(owner), I18n.text("errors.mail-not-loaded")).getItemMails();
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** Fresh lookup that rejects removed mail. */
    static ItemMail mail(UUID owner, long uid) {
        // Unlike live, this does not check expiry or pick-up state; it only rejects mail that is
        // no longer in the mailbox.
        return require(require(Mailbox.getMailbox(owner), I18n.text("errors.mail-not-loaded")).getItemMail(uid), I18n.text("errors.mail-removed"));
    }

    public static List<Merchandise> getPlayerMerchandises(Player player) {
        List<Merchandise> result = new ArrayList<>();
        List<Merchandise> list = getMerchant(player).getMerchandises();
        if (list != null) {
            for (Merchandise m : list) {
                // Null entries and expired listings are dropped, so the result can be shorter than
                // the merchant's list.
                if (m != null && !m.isExpired()) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    public static List<ItemMail> getMails(Player player) {
        List<ItemMail> result = new ArrayList<>();
        for (ItemMail m : mails(player.getUniqueId())) {
            // Mail that has been picked up or has expired is left out as well as null entries.
            if (m != null && !m.isPickedUp() && !m.isExpired()) {
                result.add(m);
            }
        }
        return result;
    }

    public static String getBalanceDisplay(Player player) {
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            try {
                // A result that still contains the placeholder prefix was not expanded, so the
                // code falls through to the merchant's default balance.
                String value = PapiHook.setPlaceholders(player, "%gmpapi_merchant_balance_display%");
                if (value != null && !value.contains("%gmpapi_")) {
                    return value;
                }
            } catch (RuntimeException | LinkageError ex) {
                RateLimitedLog.failure(I18n.text("logs.balance-failed"), ex);
            }
        }
        return formatMoney(getMerchant(player).getDefaultBalance());
    }

    /** Whether the listing is visible to the public market. */
    static boolean publicListing(Merchandise item, Merchant owner) {
        // All three conditions must hold: the listing is unexpired, not hidden itself, and its
        // owner's profile does not hide merchandise.
        return !item.isExpired() && !item.getMerchandiseOption().isHiddenMerchandise()
                && !owner.getProfile().isHiddenMerchandises();
    }

    public static String getSellerDisplay(Merchandise item) {
        return getSellerDisplay(item, merchant(item.getOwnerUUID()));
    }

    static String getSellerDisplay(Merchandise item, Merchant owner) {
        // The seller name is shown only if neither the listing option nor the owner's profile
        // hides it; otherwise the anonymous label is used.
        return !item.getMerchandiseOption().isHiddenMerchantName()
                && !owner.getProfile().isHiddenMerchantName()
                ? stripColors(item.getOwnerName()) : I18n.text("common.anonymous");
    }

    static String currency(Merchandise item) {
        // A listing with no currency is reported under the name "Default".
        return item.getCurrency() == null ? "Default" : item.getCurrency().getName();
    }

    static boolean command(Player player, String command) {
        // Line breaks and inputs over 2048 characters are rejected before the command runs, so one
        // input can only ever be one command line.
        if (command.indexOf('\n') >= 0 || command.indexOf('\r') >= 0 || command.length() > 2048) {
            throw new IllegalArgumentException("Invalid command input");
        }
        // performCommand runs the command as the player, with that player's own permissions.
        return player.performCommand(command);
    }

    public static String getItemName(ItemStack item) {
        if (item == null) {
            return I18n.text("common.unknown-item");
        }
        try {
            // Tries three sources in turn: the market's display name, the item meta display name,
            // then the material name, for example DIAMOND_SWORD becomes "diamond sword".
            String name = ItemDisplay.getInstance().getItemDisplayName(item);
            // An empty display name counts as missing and falls through to the next source.
            if (name != null && !name.isEmpty()) {
                return stripColors(name);
            }
        } catch (RuntimeException | LinkageError t) {
            RateLimitedLog.failure(I18n.text("logs.item-name-failed"), t);
        }
        try {
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                return stripColors(item.getItemMeta().getDisplayName());
            }
        } catch (RuntimeException | LinkageError t) {
            RateLimitedLog.failure(I18n.text("logs.item-meta-failed"), t);
        }
        return item.getType().name().toLowerCase(Locale.ENGLISH).replace('_', ' ');
    }

    public static String stripColors(String text) {
        if (text == null) {
            return "";
        }
        // '&' codes are translated into colour codes first, so both forms are stripped; for
        // example "&aSword" becomes "Sword".
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));
    }

    /** Plain decimal text without trailing zeros. */
    public static String formatMoney(double value) {
        // NaN and infinite values are rejected rather than printed.
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("Money must be finite");
        }
        // For example 12.50 gives "12.5", and 100.0 gives "100" instead of "1E+2" because of
        // toPlainString.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static boolean isNeverExpire(Merchandise merchandise) {
        try {
            // A missing option object counts as "expires"; any failure is logged and also treated
            // as false.
            return merchandise.getMerchandiseOption() != null && merchandise.getMerchandiseOption().isNeverExpire();
        } catch (RuntimeException | LinkageError t) {
            RateLimitedLog.failure(I18n.text("logs.item-options-failed"), t);
            return false;
        }
    }

    public static boolean isAllowRetail(Merchandise merchandise) {
        try {
            // A failure reading the flag is logged and treated as not allowed.
            return merchandise.isAllowRetail();
        } catch (RuntimeException | LinkageError t) {
            RateLimitedLog.failure(I18n.text("logs.item-options-failed"), t);
            return false;
        }
    }

    public static boolean isAllowWholesale(Merchandise merchandise) {
        try {
            return merchandise.isAllowWholesale();
        } catch (RuntimeException | LinkageError t) {
            RateLimitedLog.failure(I18n.text("logs.item-options-failed"), t);
            return false;
        }
    }

    /**
     * Shows only the two largest units. For example 90,061,000 ms left is 1 day, 1 hour and 1
     * minute, and is shown as days and hours, so the minute is dropped.
     */
    public static String formatRemaining(long expireTime, boolean neverExpire) {
        if (neverExpire) {
            return I18n.text("common.permanent");
        }
        long remaining = expireTime - System.currentTimeMillis();
        // A time at or past now gives the expired label, not a negative count.
        if (remaining <= 0L) {
            return I18n.text("common.expired");
        }
        long days = remaining / 86_400_000L;
        long hours = (remaining % 86_400_000L) / 3_600_000L;
        long minutes = (remaining % 3_600_000L) / 60_000L;
        if (days > 0L) {
            return days + I18n.text("time.days") + hours + I18n.text("time.hours");
        }
        if (hours > 0L) {
            return hours + I18n.text("time.hours") + minutes + I18n.text("time.minutes");
        }
        // Under one minute left this shows 0 minutes, not the expired label.
        return minutes + I18n.text("time.minutes");
    }

    public static String getTypeLabel(Merchandise merchandise) {
        MerchandiseType type = merchandise.getMerchandiseType();
        if (type == MerchandiseType.SELLING) {
            return I18n.text("market.selling");
        }
        if (type == MerchandiseType.PURCHASING) {
            return I18n.text("market.purchasing");
        }
        if (type == MerchandiseType.BIDDING) {
            return I18n.text("market.bidding");
        }
        // Types outside the three known ones show their enum name; a null type shows "null".
        return String.valueOf(type);
    }

    public static Auction asAuction(Merchandise merchandise) {
        // Returns null for any listing that is not an auction, so callers must check the result
        // before using it.
        if (merchandise instanceof Auction) {
            return (Auction) merchandise;
        }
        return null;
    }

    public static String getMailSource(ItemMail mail) {
        try {
            ItemMailType type = mail.getMailType();
            if (type == ItemMailType.FROM_TRANSACTION) {
                return I18n.text("mail.source-transaction");
            }
            if (type == ItemMailType.FROM_AUCTION) {
                // Auction mail reuses the market's bidding label rather than a mail-specific one.
                return I18n.text("market.bidding");
            }
            if (type == ItemMailType.FROM_GIFT) {
                return I18n.text("mail.source-gift");
            }
            if (type == ItemMailType.FROM_EXPIRE) {
                return I18n.text("mail.source-expire");
            }
            if (type == ItemMailType.FROM_REMOVE) {
                return I18n.text("mail.source-remove");
            }
            if (type == ItemMailType.FROM_FORCED_REMOVE) {
                return I18n.text("mail.source-forced-remove");
            }
            if (type == ItemMailType.FROM_RETURNED) {
                return I18n.text("mail.source-returned");
            }
            if (type == ItemMailType.FROM_MIGRATE) {
                return I18n.text("mail.source-migrate");
            }
            // Unknown mail types and failures both give the same "other" label.
            return I18n.text("mail.source-other");
        } catch (RuntimeException | LinkageError t) {
            RateLimitedLog.failure(I18n.text("logs.mail-source-failed"), t);
            return I18n.text("mail.source-other");
        }
    }

}
