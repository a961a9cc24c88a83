// Stand-in for the market plug-in's API (no registry serves it): the plug-in itself, holding the market's state and its commands.
package studio.trc.bukkit.globalmarketplus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import studio.trc.bukkit.globalmarketplus.api.GlobalMarket;
import studio.trc.bukkit.globalmarketplus.api.Merchant;
import studio.trc.bukkit.globalmarketplus.api.event.AuctionBidEvent;
import studio.trc.bukkit.globalmarketplus.api.event.AuctionEndEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailDeleteAllEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailDeleteEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailPickupAllEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailPickupEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MerchandiseBuyEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MerchandiseSellEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MerchantDataLoadedEvent;
import studio.trc.bukkit.globalmarketplus.api.event.TransactionResultEvent;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;

/**
 * The market plug-in "GlobalMarketPlus" as this project sees it: data read from YAML files in its
 * data folder, and a `gmp` command that does not change the market but logs and records each line
 * and fires the event the line stands for; the console's `gmp reload` re-reads the data folder.
 */
public class StandInMarketPlugin extends JavaPlugin implements CommandExecutor, Listener {
    private static StandInMarketPlugin instance;
    private final List<String> received = new ArrayList<>();
    private MarketData data;

    public static StandInMarketPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        reloadData();
        Bukkit.getServer().registerCommand(this, "gmp", List.of("globalmarket", "globalmarketplus")).setExecutor(this);
        // Each root under Aliases in Alias.yml is a command of its own, e.g. /market for "gmp market gui".
        YamlConfiguration aliases = data.configs.get("Alias.yml");
        ConfigurationSection roots = aliases == null ? null : aliases.getConfigurationSection("Aliases");
        if (roots != null) {
            for (String root : roots.getKeys(false)) {
                Bukkit.getServer().registerCommand(this, root, List.of()).setExecutor(this);
            }
        }
        PlaceholderAPI.register("gmpapi", (player, params) -> {
            Merchant merchant = player == null ? null : Merchant.getMerchant(player);
            if (!params.equals("merchant_balance_display") || merchant == null) {
                return null;
            }
            // e.g. 1250.5 gives "1,250.5 coins".
            return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(merchant.getDefaultBalance()) + " coins";
        });
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    /** EXTRA: re-reads every file of the data folder. */
    public void reloadData() {
        data = MarketData.load(getDataFolder());
    }

    /** What the API classes read. */
    public MarketData getData() {
        return data;
    }

    /** EXTRA: each command line received, as "<sender name> <line>", in order. */
    public List<String> getReceived() {
        return received;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Bukkit.getPluginManager().callEvent(new MerchantDataLoadedEvent(event.getPlayer()));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // An alias root stands for its Alias.yml value, e.g. "/market 2" for "gmp market gui 2".
        String base = command.getName().equals("gmp") ? "gmp"
                : data.configs.get("Alias.yml").getString("Aliases." + command.getName(), command.getName());
        String line = args.length == 0 ? base : base + " " + String.join(" ", args);
        getLogger().info(sender.getName() + " ran: " + line);
        received.add(sender.getName() + " " + line);
        if (sender instanceof ConsoleCommandSender && line.equalsIgnoreCase("gmp reload")) {
            reloadData();
        }
        Event event = sender instanceof Player ? event((Player) sender, line.trim().split("\\s+")) : null;
        if (event != null) {
            Bukkit.getPluginManager().callEvent(event);
        }
        return true;
    }

    /** The event a command line stands for, or null for any other shape. */
    private Event event(Player player, String[] p) {
        String sub = p.length > 2 ? p[1].toLowerCase(Locale.ROOT) + " " + p[2].toLowerCase(Locale.ROOT) : "";
        try {
            switch (sub) {
                case "transaction confirm": {
                    // gmp transaction confirm <uid> [amount]
                    Merchandise listing = p.length == 4 || p.length == 5 ? listing(p[3]) : null;
                    return listing == null ? null : new TransactionResultEvent(player, listing);
                }
                case "auction bid": {
                    // gmp auction bid <uid> <price>
                    Merchandise listing = p.length == 5 ? listing(p[3]) : null;
                    return listing == null ? null : new AuctionBidEvent(player);
                }
                case "auction confirm": {
                    // gmp auction confirm <uid>
                    Merchandise listing = p.length == 4 ? listing(p[3]) : null;
                    return listing == null ? null : new AuctionEndEvent(player);
                }
                case "market sell":
                case "auction start":
                    return p.length > 3 ? new MerchandiseSellEvent(player) : null;
                case "market buy":
                    return p.length > 3 ? new MerchandiseBuyEvent(player) : null;
                case "mailbox pickup":
                    // gmp mailbox pickup all <name> | gmp mailbox pickup <uid> <name>
                    if (p.length != 5) {
                        return null;
                    }
                    return p[3].equalsIgnoreCase("all") ? new MailPickupAllEvent(player)
                            : p[3].matches("[0-9]+") ? new MailPickupEvent(player) : null;
                case "mailbox delete":
                    // gmp mailbox delete all ... | gmp mailbox delete <uid> ...
                    if (p.length < 4) {
                        return null;
                    }
                    return p[3].equalsIgnoreCase("all") ? new MailDeleteAllEvent(player)
                            : p[3].matches("[0-9]+") ? new MailDeleteEvent(player) : null;
                default:
                    return null;
            }
        } catch (NumberFormatException notAnId) {
            return null;
        }
    }

    /** The listing with that UID, or null. */
    private static Merchandise listing(String uid) {
        return GlobalMarket.getGlobalMarket().getMerchandise(Long.parseLong(uid));
    }
}
