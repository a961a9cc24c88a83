/*
 * Runs the Bedrock form flow that lists the held item on the market: a menu, an optional countdown
 * in a boss bar and action bar, a price form, a confirmation, then a market command sent through
 * manager.actions. Bulk sell and buy ask only for a price and run the inventory command directly.
 * Each player's countdown lives in countdowns, and every tick checks that its own bar is still the
 * stored one, so cleanup or a new start stops an older chain. The held slot and a copy of the item
 * are taken when the price form opens, then checked again before the confirmation and before
 * submitting.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.geysermc.cumulus.form.CustomForm;

import studio.trc.bukkit.globalmarketplus.api.APIUtils;

final class ListingForms {
    enum Kind {SELL, PURCHASE, AUCTION}

    private final FormManager manager;
    private final FormUi ui;
    /**
     * The stored bar also marks which tick chain is current for the player.
     */
    private final Map<UUID, BossBar> countdowns = new ConcurrentHashMap<>();

    ListingForms(FormManager manager) {
        this.manager = manager;
        this.ui = manager.ui;
    }

    /**
     * The three listing kinds go through the countdown in start; the two bulk buttons go straight
     * to bulk.
     */
    void open(Player player) {
        ui.screen(player, ui.text.get("form.listing.title"), ui.text.get("form.listing.content"))
                .button(ButtonKind.MARKET, ui.text.get("form.listing.button-sell"), () -> start(player, Kind.SELL))
                .button(ButtonKind.PURCHASE, ui.text.get("form.listing.button-purchase"), () -> start(player, Kind.PURCHASE))
                .button(ButtonKind.AUCTION, ui.text.get("form.listing.button-auction"), () -> start(player, Kind.AUCTION))
                .button(ButtonKind.LISTING, I18n.text("listing.bulk-sell-native"), () -> bulk(player, false))
                .button(ButtonKind.LISTING, I18n.text("listing.bulk-buy-native"), () -> bulk(player, true))
                .button(ButtonKind.BACK, I18n.text("common.back"), () -> manager.openMainForm(player)).send();
    }

    private void start(Player player, Kind kind) {
        // The permission node is chosen per kind: Market.Sell, Market.Buy or Auction.Start.
        GmpAccess.require(player, kind == Kind.SELL ? "Market.Sell"
                : kind == Kind.PURCHASE ? "Market.Buy" : "Auction.Start");
        // Clearing any earlier countdown first means its pending tick finds a different bar and
        // stops.
        cleanup(player);
        // Clamped to 0..300 seconds with a default of 10; 0 skips the countdown and opens the
        // price form at once.
        int seconds = Math.max(0, Math.min(300,
                ui.plugin.getConfig().getInt("countdown.seconds", 10)));
        if (seconds == 0) {
            price(player, kind);
            return;
        }
        BossBar bar = Bukkit.createBossBar(ChatColor.translateAlternateColorCodes('&',
                ui.text.get("countdown.bossbar")), BarColor.YELLOW, BarStyle.SOLID);
        bar.addPlayer(player);
        countdowns.put(player.getUniqueId(), bar);
        // The first tick runs at once with left equal to total, so the bar starts full.
        tick(player, kind, bar, seconds, seconds);
    }

    private void tick(Player player, Kind kind, BossBar bar, int left, int total) {
        // A tick whose bar was removed or replaced ends its chain here.
        if (countdowns.get(player.getUniqueId()) != bar) return;
        // Stops the countdown if the player left or lost the use permission while it ran.
        if (!player.isOnline() || !player.hasPermission("globalmarketplusbedrock.use")) {
            cleanup(player);
            return;
        }
        if (left == 0) {
            cleanup(player);
            // The bar is removed before the price form opens.
            ui.safe(player, () -> price(player, kind));
            return;
        }
        // With 10 seconds the progress goes 1.0, 0.9 … 0.1; zero is never shown because the left
        // == 0 branch returns first.
        bar.setProgress((double) left / total);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent
                .fromLegacyText(ChatColor.translateAlternateColorCodes('&',
                        ui.text.get("countdown.actionbar").replace("{second}", String.valueOf(left)))));
        // 20 ticks is one second at the normal rate of 20 ticks per second.
        Scheduler.runTaskLater(ui.plugin, player, () -> tick(player, kind, bar, left - 1, total), 20L);
    }

    private void price(Player player, Kind kind) {
        // Takes a copy of the item and the slot number so that later steps can detect a change in
        // the player's hand.
        ItemStack expected = player.getInventory().getItemInMainHand().clone();
        int slot = player.getInventory().getHeldItemSlot();
        if (expected.getType().isAir() || expected.getAmount() <= 0) {
            ui.text.message(player, "messages.listing-no-item");
            open(player);
            return;
        }
        // The responses below are read in field order (price input, amount input, then the
        // dropdown), so the fields must be added in the same order.
        CustomForm.Builder form = CustomForm.builder()
                .title(kind == Kind.SELL ? I18n.text("listing.sell-title")
                        : kind == Kind.PURCHASE ? I18n.text("listing.purchase-title") : I18n.text("listing.auction-title"))
                .label(I18n.text("labels.item") + MarketService.getItemName(expected) + " x" + expected.getAmount() + I18n.text("listing.rules"))
                .input(kind == Kind.AUCTION ? I18n.text("listing.start-price") : I18n.text("listing.price-label"), "0", "")
                .input(I18n.text("listing.amount"), "", String.valueOf(expected.getAmount()));
        // Auctions get no mode dropdown, so the response is not read for one.
        if (kind != Kind.AUCTION) {
            form.dropdown(I18n.text("listing.mode"), Arrays.asList(I18n.text("listing.wholesale"), I18n.text("listing.retail")), 0);
        }
        ui.custom(player, form, response -> {
            try {
                // Turns off labels so the following asInput and asDropdown calls skip the label
                // field.
                response.includeLabels(false);
                double value = NumberInput.decimal(response.asInput());
                int amount = NumberInput.amount(response.asInput());
                // Dropdown index 1 is retail and 0 is wholesale.
                boolean retail = kind != Kind.AUCTION && response.asDropdown() == 1;
                // A purchase may ask for more than is held; a sell or auction cannot, so holding
                // 16 and entering 20 is rejected.
                if (value < 0 || amount <= 0
                        || (kind != Kind.PURCHASE && amount > expected.getAmount())) {
                    throw new IllegalArgumentException("Invalid listing");
                }
                // Backs out if the held slot or item changed while the form was open.
                if (player.getInventory().getHeldItemSlot() != slot
                        || !expected.equals(player.getInventory().getItemInMainHand())) {
                    ui.text.message(player, "messages.listing-item-changed");
                    open(player);
                    return;
                }
                // Builds "gmp auction start <price>" or "gmp market sell|buy <mode>:<price>"; the
                // amount is added when the command is submitted.
                String command = kind == Kind.AUCTION
                        ? "gmp auction start " + MarketService.formatMoney(value)
                        : "gmp market " + (kind == Kind.SELL ? "sell " : "buy ") + mode(retail) + ":"
                                + MarketService.formatMoney(value);
                ui.confirm(player, I18n.text("listing.confirm-title"), I18n.text("labels.product") + MarketService.getItemName(expected)
                                + I18n.text("labels.amount") + amount + "\n"
                                + (kind == Kind.AUCTION ? I18n.text("labels.start-price") : retail ? I18n.text("labels.unit-price") : I18n.text("labels.lot-price"))
                                + MarketService.formatMoney(value),
                        () -> {
                            // Checked again because the confirmation gives the player more time to
                            // change the held item.
                            if (player.getInventory().getHeldItemSlot() != slot
                                    || !expected.equals(player.getInventory().getItemInMainHand())) {
                                ui.text.message(player, "messages.listing-item-changed");
                                open(player);
                                return;
                            }
                            // After the command runs, the player's own merchandise opens at page
                            // 0.
                            manager.actions.submit(player, command + " " + amount,
                                    () -> manager.openMyMerchandisesForm(player, 0));
                        }, () -> open(player));
            } catch (IllegalArgumentException ex) {
                // Bad numbers and the explicit rejection above both land here, and the price form
                // reopens with the currently held item.
                ui.text.message(player, "messages.invalid-number");
                price(player, kind);
            }
        }, () -> open(player));
    }

    /**
     * Reads the wholesale or retail mode name from the GlobalMarket.yml config. Names that are
     * empty, contain ":" or contain whitespace are rejected, because the name is joined into one
     * "mode:price" argument.
     */
    private String mode(boolean retail) {
        YamlConfiguration config = MarketService.require(APIUtils.getConfig("GlobalMarket.yml"), I18n.text("errors.market-config"));
        String name = config.getString(
                "Marketing-Mode-Name." + (retail ? "Retail" : "Wholesale"));
        if (name == null || name.isEmpty() || name.contains(":") || name.matches(".*\\s.*"))
            throw new MarketException(I18n.text("errors.mode-name"));
        return name;
    }

    /**
     * Checks Market.BuyInventory or Market.SellInventory, asks for one price, and after
     * confirmation runs the inventory command directly.
     */
    void bulk(Player player, boolean purchase) {
        GmpAccess.require(player, purchase ? "Market.BuyInventory" : "Market.SellInventory");
        ui.input(player, purchase ? I18n.text("listing.bulk-buy") : I18n.text("listing.bulk-sell"), I18n.text("listing.bulk-price-label"), "", raw -> {
            double value = NumberInput.decimal(raw);
            // Zero is allowed; only negative prices are refused here.
            if (value < 0) throw new IllegalArgumentException("Negative price");
            ui.confirm(player, I18n.text("listing.bulk-open-title"), I18n.text("listing.bulk-confirm"), () -> {
                ui.forget(player);
                manager.invalidate();
                // A false result from the command call becomes a MarketException.
                if (!MarketService.command(player, "gmp market " + (purchase ? "buyinventory " : "sellinventory ")
                        + MarketService.formatMoney(value))) {
                    throw new MarketException(I18n.text("errors.bulk-open"));
                }
            }, () -> open(player));
        }, () -> open(player));
    }

    /**
     * The entry is removed before the bar is hidden, so any pending tick for it stops at its
     * identity check.
     */
    void cleanup(Player player) {
        BossBar bar = countdowns.remove(player.getUniqueId());
        if (bar != null) bar.removeAll();
    }

    /**
     * Hides every bar and empties the map; pending ticks then find no entry and return.
     */
    void shutdown() {
        for (BossBar bar : countdowns.values()) bar.removeAll();
        countdowns.clear();
    }
}
