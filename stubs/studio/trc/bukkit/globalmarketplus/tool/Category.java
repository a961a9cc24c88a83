// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.tool;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import studio.trc.bukkit.globalmarketplus.StandInMarketPlugin;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMail;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;

/** A named group of materials that filters listings and mails. Two categories are equal when their names are. */
public class Category {
    private final String name;
    private final String displayName;
    private final String permission;
    private final Set<Material> materials;

    /** permission null or empty: every player may use the category. */
    public Category(String name, String displayName, String permission, Set<Material> materials) {
        this.name = name;
        this.displayName = displayName;
        this.permission = permission;
        this.materials = Set.copyOf(materials);
    }

    /** The categories of market.yml, in file order. */
    public static List<Category> getCategories() {
        return StandInMarketPlugin.getInstance().getData().categories;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasPermission(Player player) {
        return permission == null || permission.isEmpty() || player.hasPermission(permission);
    }

    public boolean inCategory(Merchandise merchandise) {
        return contains(merchandise.getItem());
    }

    public boolean inCategory(ItemMail mail) {
        return contains(mail.getItem());
    }

    private boolean contains(ItemStack item) {
        return item != null && materials.contains(item.getType());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Category && ((Category) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
