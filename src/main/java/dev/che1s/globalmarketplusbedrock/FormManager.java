/*
 * Builds the form classes around one shared FormUi and exposes the entry points that open each
 * Bedrock menu, wrapping them in ui.safe. The main menu links every section. route dispatches a
 * GmpRoute kind to the matching form and checks permissions before showing another player's
 * mailbox or store. The catalog and actions objects are replaced on reload, and the cleanup
 * methods clear per-player state across listings, ui, actions and catalog.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

import studio.trc.bukkit.globalmarketplus.api.Merchant;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMail;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;

public final class FormManager {
    final FormUi ui;
    /**
     * These two are volatile because reload swaps in new catalog and actions instances; the other
     * fields stay fixed for the manager's lifetime.
     */
    volatile MarketCatalog catalog;
    volatile MarketActions actions;
    final MarketForms market;
    final MailForms mail;
    final ProfileForms profiles;
    final ListingForms listings;
    final ContainerForms containers;

    public FormManager(GlobalMarketPlusBedrock plugin) {
        ui = new FormUi(plugin);
        catalog = new MarketCatalog(plugin);
        actions = new MarketActions(ui, catalog);
        market = new MarketForms(this);
        mail = new MailForms(this);
        profiles = new ProfileForms(this);
        listings = new ListingForms(this);
        containers = new ContainerForms(ui);
        // Hands listings.cleanup to the ui as its onOpen hook.
        ui.onOpen = listings::cleanup;
    }

    public void openMainForm(Player player) {
        ui.safe(player, () -> {
            // The merchant is resolved once, when the menu is built, and the store button later
            // uses its UUID.
            Merchant merchant = MarketService.getMerchant(player);
            Map<String, String> values = new HashMap<>();
            values.put("balance", MarketService.getBalanceDisplay(player));
            values.put("merchandises", String.valueOf(MarketService.getPlayerMerchandises(player).size()));
            values.put("mails", String.valueOf(MarketService.getMails(player).size()));
            ui.screen(player, ui.text.get("form.main.title"), ui.text.resolve(player, ui.text.get("form.main.content"), values))
                    .button(ButtonKind.MARKET, ui.text.get("form.main.button-market"), () -> openMarketForm(player, MerchandiseType.SELLING, 0))
                    .button(ButtonKind.PURCHASE, ui.text.get("form.main.button-purchase"), () -> openMarketForm(player, MerchandiseType.PURCHASING, 0))
                    .button(ButtonKind.AUCTION, ui.text.get("form.main.button-auction"), () -> openMarketForm(player, MerchandiseType.BIDDING, 0))
                    .button(ButtonKind.ALL, ui.text.get("form.main.button-all-items"), () -> openMarketForm(player, MerchandiseType.ANY, 0))
                    .button(ButtonKind.OWN, ui.text.get("form.main.button-my-merchandises"), () -> openMyMerchandisesForm(player, 0))
                    .button(ButtonKind.MAIL, ui.text.get("form.main.button-my-mailbox"), () -> openMailboxForm(player, 0))
                    .button(ButtonKind.STORE, ui.text.get("form.main.button-my-store"), () -> profiles.store(player, merchant.getPlayerUUID(), 0))
                    .button(ButtonKind.LISTING, ui.text.get("form.main.button-list-item"), () -> listings.open(player))
                    .button(ButtonKind.SEARCH, I18n.text("search.title"), () -> market.search(player, new BrowseQuery(null, null, false, SearchFilter.EMPTY), () -> openMainForm(player)))
                    .button(ButtonKind.ALL, I18n.text("stores.title"), () -> profiles.stores(player, 0))
                    .button(ButtonKind.PROFILE, I18n.text("profile.title"), () -> profiles.profile(player))
                    .button(ButtonKind.CATEGORY, I18n.text("profile.categories"), () -> profiles.categories(player, () -> openMainForm(player)))
                    .send();
        });
    }

    public void openMarketForm(Player player, MerchandiseType type, int page) {
        // ANY is stored as a null type in the query.
        ui.safe(player, () -> market.browse(player, new BrowseQuery(type == MerchandiseType.ANY ? null : type, null, false, SearchFilter.EMPTY), page));
    }

    public void openMyMerchandisesForm(Player player, int page) {
        // own=true with the player's UUID as owner selects the player's own merchandise.
        ui.safe(player, () -> market.browse(player, new BrowseQuery(null, player.getUniqueId(), true, SearchFilter.EMPTY), page));
    }

    public void openMailboxForm(Player player, int page) {
        // The menu opens the mailbox in READY state, while route opens it in ALL state.
        ui.safe(player, () -> mail.open(player, player.getUniqueId(), MailForms.State.READY, page));
    }

    public void openStoreForm(Player player) {
        ui.safe(player, () -> profiles.store(player, player.getUniqueId(), 0));
    }

    public void openListingTypeForm(Player player) {
        ui.safe(player, () -> listings.open(player));
    }

    public void openMarketDetailForm(Player player, Merchandise merchandise) {
        ui.safe(player, () -> market.detail(player, merchandise.getMerchandiseUID(), new BrowseQuery(null, null, false, SearchFilter.EMPTY), () -> openMainForm(player)));
    }

    public void openOwnDetailForm(Player player, Merchandise merchandise) {
        ui.safe(player, () -> market.edit(player, merchandise.getMerchandiseUID(), () -> openMyMerchandisesForm(player, 0)));
    }

    public void openMailDetailForm(Player player, ItemMail item) {
        ui.safe(player, () -> mail.detail(player, player.getUniqueId(), item.getMailUID(), () -> openMailboxForm(player, 0)));
    }

    void route(Player player, GmpRoute route) {
        Runnable home = () -> openMainForm(player);
        // Only MAIN and MARKET go through the ui.safe wrappers; the other branches call the form
        // classes directly, so anything they throw reaches the caller of route.
        switch (route.kind) {
            case MAIN: openMainForm(player); break;
            case MARKET: openMarketForm(player, route.type, route.page); break;
            case OWN: market.browse(player, new BrowseQuery(route.type, player.getUniqueId(), true, SearchFilter.EMPTY), route.page); break;
            case MAIL: {
                UUID owner = player.getUniqueId();
                // No target, or a target naming the player (ignoring case), opens their own
                // mailbox. Any other name needs the Mailbox.GUI.For-Others permission and is
                // resolved to that merchant's UUID.
                if (route.target != null && !route.target.equalsIgnoreCase(player.getName())) {
                    GmpAccess.require(player, "Mailbox.GUI.For-Others");
                    owner = MarketService.merchant(route.target).getPlayerUUID();
                }
                mail.open(player, owner, MailForms.State.ALL, route.page); break; }
            case PROFILE: profiles.profile(player); break;
            case CATEGORIES: profiles.categories(player, home); break;
            case STORES: profiles.stores(player, route.page); break;
            case STORE: {
                UUID target = player.getUniqueId();
                // Same rule as MAIL, but with the Store.View.For-Others permission.
                if (route.target != null && !route.target.equalsIgnoreCase(player.getName())) {
                    GmpAccess.require(player, "Store.View.For-Others");
                    target = MarketService.merchant(route.target).getPlayerUUID();
                }
                profiles.store(player, target, route.page); break; }
            // Direct routes get an untyped, unfiltered query and return to the main menu.
            case DETAIL: market.detail(player, route.uid, new BrowseQuery(null, null, false, SearchFilter.EMPTY), home); break;
            case EDIT: market.edit(player, route.uid, home); break;
            case CONTAINER: market.preview(player, route.uid, home); break;
            case LISTING: listings.open(player); break;
            case BULK_SELL: listings.bulk(player, false); break;
            case BULK_BUY: listings.bulk(player, true); break;
            case SEARCH: market.search(player, new BrowseQuery(null, null, false, SearchFilter.EMPTY), home); break;
            default: throw new IllegalArgumentException("Unknown menu route");
        }
    }

    /**
     * Icons are reloaded in place, and a fresh catalog is created before the actions object that
     * is built on it.
     */
    void reload() {
        ui.reloadIcons();
        catalog = new MarketCatalog(ui.plugin);
        actions = new MarketActions(ui, catalog);
    }

    /**
     * Only the current catalog is invalidated; the actions instance is left as it is.
     */
    public void invalidate() {
        catalog.invalidate();
    }

    /**
     * Forwards the finished transaction's uid to whichever actions instance is current.
     */
    public void transactionFinished(Player player, long uid) {
        actions.transactionFinished(player, uid);
    }

    /**
     * Drops the per-player state held by listings, ui, actions and catalog.
     */
    public void cleanupPending(Player player) {
        listings.cleanup(player);
        ui.forget(player);
        actions.forget(player);
        catalog.forget(player);
    }

    /**
     * Shuts the listing forms down and empties ui and actions state, then invalidates the catalog.
     */
    public void shutdown() {
        listings.shutdown();
        ui.clear();
        actions.clear();
        catalog.invalidate();
    }
}
