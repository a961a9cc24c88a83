// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchant;

/** The group a merchant belongs to (e.g. "default", "vip", "admin"); permission rules list allowed groups. */
public class MerchantGroup {
    private final String groupName;

    public MerchantGroup(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
