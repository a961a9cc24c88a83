// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

import studio.trc.bukkit.globalmarketplus.StandInMarketPlugin;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchant.MerchantGroup;
import studio.trc.bukkit.globalmarketplus.merchant.MerchantProfile;
import studio.trc.bukkit.globalmarketplus.merchant.MerchantStore;

/** A player known to the market, with profile, store and balance. */
public class Merchant {
    private final UUID uuid;
    private final String name;
    private final MerchantGroup group;
    private final double balance;
    private final MerchantProfile profile;
    private final MerchantStore store;

    public Merchant(UUID uuid, String name, MerchantGroup group, double balance, MerchantProfile profile, MerchantStore store) {
        this.uuid = uuid;
        this.name = name;
        this.group = group;
        this.balance = balance;
        this.profile = profile;
        this.store = store;
    }

    /** Null when the player is not a known merchant. */
    public static Merchant getMerchant(Player player) {
        return getMerchant(player.getUniqueId());
    }

    public static Merchant getMerchant(UUID uuid) {
        return StandInMarketPlugin.getInstance().getData().merchants.get(uuid);
    }

    /** Looked up by player name, ignoring case. */
    public static Merchant getMerchant(String name) {
        for (Merchant merchant : StandInMarketPlugin.getInstance().getData().merchants.values()) {
            if (merchant.name.equalsIgnoreCase(name)) {
                return merchant;
            }
        }
        return null;
    }

    public UUID getPlayerUUID() {
        return uuid;
    }

    public String getPlayerName() {
        return name;
    }

    public MerchantGroup getGroup() {
        return group;
    }

    public MerchantProfile getProfile() {
        return profile;
    }

    public MerchantStore getStore() {
        return store;
    }

    /** Every listing of this merchant, expired ones included. */
    public List<Merchandise> getMerchandises() {
        List<Merchandise> result = new ArrayList<>();
        for (Merchandise merchandise : StandInMarketPlugin.getInstance().getData().merchandises) {
            if (merchandise.getOwnerUUID().equals(uuid)) {
                result.add(merchandise);
            }
        }
        return result;
    }

    /** The balance in the default currency. */
    public double getDefaultBalance() {
        return balance;
    }
}
