// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import studio.trc.bukkit.globalmarketplus.StandInMarketPlugin;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMail;

/** One merchant's mailbox. */
public final class Mailbox {
    private final Merchant owner;

    private Mailbox(Merchant owner) {
        this.owner = owner;
    }

    /** Null when the UUID is not a known merchant. */
    public static Mailbox getMailbox(UUID owner) {
        Merchant merchant = Merchant.getMerchant(owner);
        return merchant == null ? null : new Mailbox(merchant);
    }

    /** Every mail of the owner, expired and picked-up ones included. */
    public List<ItemMail> getItemMails() {
        List<ItemMail> result = new ArrayList<>();
        for (ItemMail mail : StandInMarketPlugin.getInstance().getData().mails) {
            if (mail.getOwnerUUID().equals(owner.getPlayerUUID())) {
                result.add(mail);
            }
        }
        return result;
    }

    /** Null when the owner has no mail with that UID. */
    public ItemMail getItemMail(long uid) {
        for (ItemMail mail : getItemMails()) {
            if (mail.getMailUID() == uid) {
                return mail;
            }
        }
        return null;
    }

    public String getOwnerName() {
        return owner.getPlayerName();
    }
}
