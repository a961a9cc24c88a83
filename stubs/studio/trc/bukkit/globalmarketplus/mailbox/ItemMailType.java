// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.mailbox;

/** Why a mail was sent. */
public enum ItemMailType {
    FROM_TRANSACTION,
    FROM_AUCTION,
    FROM_GIFT,
    FROM_EXPIRE,
    FROM_REMOVE,
    FROM_FORCED_REMOVE,
    FROM_RETURNED,
    FROM_MIGRATE
}
