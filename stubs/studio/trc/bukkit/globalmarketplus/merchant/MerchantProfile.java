// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchant;

import studio.trc.bukkit.globalmarketplus.mailbox.ItemMailSort;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseSort;
import studio.trc.bukkit.globalmarketplus.tool.Category;

/** A merchant's own settings. Category and sorts are null when not chosen. */
public class MerchantProfile {
    private final Category category;
    private final MerchandiseSort merchandiseSort;
    private final ItemMailSort itemMailSort;
    private final boolean hiddenMerchandises;
    private final boolean hiddenMerchantName;
    private final boolean mailboxLocked;

    public MerchantProfile(Category category, MerchandiseSort merchandiseSort, ItemMailSort itemMailSort,
                           boolean hiddenMerchandises, boolean hiddenMerchantName, boolean mailboxLocked) {
        this.category = category;
        this.merchandiseSort = merchandiseSort;
        this.itemMailSort = itemMailSort;
        this.hiddenMerchandises = hiddenMerchandises;
        this.hiddenMerchantName = hiddenMerchantName;
        this.mailboxLocked = mailboxLocked;
    }

    public Category getCategory() {
        return category;
    }

    public MerchandiseSort getMerchandiseSort() {
        return merchandiseSort;
    }

    public ItemMailSort getItemMailSort() {
        return itemMailSort;
    }

    public boolean isHiddenMerchandises() {
        return hiddenMerchandises;
    }

    public boolean isHiddenMerchantName() {
        return hiddenMerchantName;
    }

    public boolean isMailboxLocked() {
        return mailboxLocked;
    }
}
