// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.mailbox;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/** One item waiting in (or already taken from) a merchant's mailbox. */
public class ItemMail {
    private final long uid;
    private final UUID ownerUUID;
    private final String senderName;
    private final ItemMailType type;
    private final ItemStack item;
    private final String description;
    private final long expireTime;
    private final boolean pickedUp;

    /** description may be null; expireTime is in epoch milliseconds. */
    public ItemMail(long uid, UUID ownerUUID, String senderName, ItemMailType type, ItemStack item,
                    String description, long expireTime, boolean pickedUp) {
        this.uid = uid;
        this.ownerUUID = ownerUUID;
        this.senderName = senderName;
        this.type = type;
        this.item = item;
        this.description = description;
        this.expireTime = expireTime;
        this.pickedUp = pickedUp;
    }

    public long getMailUID() {
        return uid;
    }

    /** A copy, so callers cannot change the mail. */
    public ItemStack getItem() {
        return item.clone();
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getDescription() {
        return description;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isExpired() {
        return expireTime <= System.currentTimeMillis();
    }

    public boolean isPickedUp() {
        return pickedUp;
    }

    public ItemMailType getMailType() {
        return type;
    }

    /** Negative when this mail comes first in the given order; RANDOM leaves the order to the caller (0). */
    public int compareTo(ItemMail other, ItemMailSort sort) {
        switch (sort) {
            case NEWEST:
                // UIDs are handed out in order, so the higher one is the newer mail.
                return Long.compare(other.uid, uid);
            case OLDEST:
                return Long.compare(uid, other.uid);
            case EXPIRING_SOON:
                return Long.compare(expireTime, other.expireTime);
            default:
                return 0;
        }
    }
}
