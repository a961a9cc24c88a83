/*
 * Builds the Bedrock form screens for browsing, inspecting, buying or selling, bidding on, editing
 * and searching market listings. Before each step that acts, the code re-reads the listing by uid
 * and repeats the permission and visibility checks. Changes are sent to manager.actions as "gmp
 * ..." command strings rather than being applied to the merchandise here. Navigation works through
 * Runnable back callbacks, so each screen can reopen the one that led to it. The BrowseQuery
 * origin travels with those callbacks so later checks match the view the player came from.
 */
package dev.che1s.globalmarketplusbedrock;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.geysermc.cumulus.form.CustomForm;

import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;
import studio.trc.bukkit.globalmarketplus.merchandise.auction.Auction;

final class MarketForms {
  private final FormManager manager;
  /**
   * Copied from manager when this object is built, so all screens here draw through the same
   * FormUi.
   */
  private final FormUi ui;

  MarketForms(FormManager manager) {
    this.manager = manager;
    this.ui = manager.ui;
  }

  /**
   * Chooses the base permission from the kind of view. A view of one's own listings needs
   * Merchandise.List. A store view needs Store.View, plus For-Others when the store belongs to
   * someone else. Anything else is the general market and needs Market.GUI. Any non-empty filter
   * also needs Market.Search.
   */
  private void access(Player player, BrowseQuery query) {
    if (query.own) GmpAccess.require(player, "Merchandise.List");
    else if (query.owner != null) {
      GmpAccess.require(player, "Store.View");
      if (!query.owner.equals(player.getUniqueId())) {
        GmpAccess.require(player, "Store.View.For-Others");
        // The closed-store check runs only for other players' stores, so an owner can still open
        // their own closed store.
        if (MarketService.merchant(query.owner).getStore().isStoreClosed()) throw new MarketException(I18n.text("errors.store-closed"));
      }
    } else GmpAccess.require(player, "Market.GUI");
    if (!query.filter.equals(SearchFilter.EMPTY)) GmpAccess.require(player, "Market.Search");
  }

  /**
   * When no exit is given, leaving the list returns to the main form.
   */
  void browse(Player player, BrowseQuery query, int page) { browse(player, query, page, () -> manager.openMainForm(player)); }

  void browse(Player player, BrowseQuery query, int page, Runnable exit) {
    access(player, query);
    List<Merchandise> all = manager.catalog.list(player, query);
    // Picks the title in this order: own view, then store name, then purchase or auction type. A
    // SELLING or null type falls through to the plain market title.
    String title = query.own ? ui.text.get("form.list.my-title") : query.owner != null ? MarketService.merchant(query.owner).getStore().getDisplayStoreName() : query.type == MerchandiseType.PURCHASING ? ui.text.get("form.list.purchase-title") : query.type == MerchandiseType.BIDDING ? ui.text.get("form.list.auction-title") : ui.text.get("form.list.market-title");
    // The category label comes from the viewer's profile, not from the query. A null category
    // shows the "all" text.
    String category = MarketService.getMerchant(player).getProfile().getCategory() == null ? I18n.text("common.all") : MarketService.getMerchant(player).getProfile().getCategory().getDisplayName();
    // Own listings open the edit screen and all others open detail. Each row's back callback
    // reopens the page it was clicked on. The final lambda passed to the list clears the catalog
    // cache.
    FormUi.Screen screen = ui.list(player, title, I18n.text("labels.category") + category, all, page,
        m -> ui.text.resolve(player, ui.text.get(query.own ? "form.list.button-my-item" : m.getMerchandiseType() == MerchandiseType.BIDDING ? "form.list.button-auction" : "form.list.button-item"), placeholders(m)),
        Merchandise::getItem,
        (m, current) -> { Runnable back = () -> browse(player, query, current, exit); if (query.own) edit(player, m.getMerchandiseUID(), back); else detail(player, m.getMerchandiseUID(), query, back); },
        next -> browse(player, query, next, exit), exit, () -> manager.catalog.invalidate());
    // The category, sort and search buttons each return to this same page and query when they
    // close.
    screen.button(ButtonKind.CATEGORY, I18n.text("profile.categories"), () -> manager.profiles.categories(player, () -> browse(player, query, page, exit)));
    screen.button(ButtonKind.SORT, I18n.text("market.sort"), () -> manager.profiles.sorts(player, false, () -> browse(player, query, page, exit)));
    screen.button(ButtonKind.SEARCH, I18n.text("market.search"), () -> search(player, query, () -> browse(player, query, page, exit)));
    // Clearing the search keeps the type and store but restarts at page 0, because the old page
    // number may not exist in the unfiltered list.
    if (!query.filter.equals(SearchFilter.EMPTY)) screen.button(ButtonKind.CANCEL, I18n.text("market.search-clear"), () -> browse(player, new BrowseQuery(query.type, query.owner, query.own, SearchFilter.EMPTY), 0, exit));
    screen.send();
  }

  /**
   * Repeats the access check and reads the live listing. It then refuses a listing from another
   * store, a non-public listing that belongs to someone else, and a listing whose currency the
   * player may not use under the OtherPermissions.yml rule.
   */
  private Merchandise visible(Player player, long uid, BrowseQuery origin) {
    access(player, origin);
    Merchandise m = MarketService.live(uid);
    if (origin.owner != null && !origin.owner.equals(m.getOwnerUUID())) throw new MarketException(I18n.text("errors.wrong-store"));
    // The owner passes this check even when the listing is not public.
    if (!player.getUniqueId().equals(m.getOwnerUUID()) && !MarketService.publicListing(m, MarketService.merchant(m.getOwnerUUID()))) throw new MarketException(I18n.text("errors.item-hidden"));
    if (!GmpAccess.rule(player, "OtherPermissions.yml", "Currencies." + MarketService.currency(m))) throw new MarketException(I18n.text("errors.currency-denied"));
    return m;
  }

  void preview(Player player, long uid, Runnable back) {
    // Builds a general-market origin with no store, own flag or filter, so access reduces to
    // Market.GUI.
    BrowseQuery origin = new BrowseQuery(null, null, false, SearchFilter.EMPTY);
    Merchandise m = visible(player, uid, origin);
    // Any material whose name does not end in SHULKER_BOX falls to the Bundle permission.
    GmpAccess.require(player, m.getItem().getType().name().endsWith("SHULKER_BOX") ? "Merchandise.Shulker-Box" : "Merchandise.Bundle");
    // Passes a supplier rather than the item, so every call re-reads the listing and repeats the
    // visibility and container checks.
    manager.containers.open(player, () -> previewItem(player, uid, origin), back);
  }
  private ItemStack previewItem(Player player, long uid, BrowseQuery origin) {
    Merchandise m = visible(player, uid, origin); requireContainer(player, m); return m.getItem();
  }
  private void requireContainer(Player player, Merchandise m) { GmpAccess.require(player, m.getItem().getType().name().endsWith("SHULKER_BOX") ? "Merchandise.Shulker-Box" : "Merchandise.Bundle"); }

  void detail(Player player, long uid, BrowseQuery origin, Runnable back) {
    Merchandise m = visible(player, uid, origin);
    GmpAccess.require(player, m instanceof Auction ? "Auction.GUI" : "Transaction.GUI");
    Map<String, String> values = placeholders(m);
    String content = ui.text.resolve(player, ui.text.get(m instanceof Auction ? "form.detail.content-auction" : "form.detail.content"), values);
    FormUi.Screen screen = ui.screen(player, ui.text.get("form.detail.title"), content + I18n.text("labels.currency") + MarketService.currency(m) + "\n\n" + ContainerForms.describe(m.getItem()));
    // The first proposed bid is the current highest bid plus one. For example, a highest bid of 50
    // opens the bid screen at 51.
    if (m instanceof Auction) screen.button(ButtonKind.AUCTION, ui.text.get("form.detail.button-bid"), () -> bid(player, uid, origin, back, ((Auction) m).getBiddingPrice() + 1D));
    else {
      // Wholesale passes a null amount, which transaction reads as the whole stack. Retail first
      // asks for a quantity.
      if (m.isAllowWholesale()) screen.button(ButtonKind.CONFIRM, ui.text.get(m.getMerchandiseType() == MerchandiseType.SELLING ? "form.detail.button-buy-wholesale" : "form.detail.button-sell-wholesale"), () -> transaction(player, uid, origin, null, back));
      if (m.isAllowRetail()) screen.button(ButtonKind.CONFIRM, ui.text.get(m.getMerchandiseType() == MerchandiseType.SELLING ? "form.detail.button-buy-retail" : "form.detail.button-sell-retail"), () -> amount(player, uid, origin, back));
    }
    if (ContainerForms.container(m.getItem())) screen.button(ButtonKind.CONTAINER, I18n.text("container.view"), () -> {
      GmpAccess.require(player, m.getItem().getType().name().endsWith("SHULKER_BOX") ? "Merchandise.Shulker-Box" : "Merchandise.Bundle");
      manager.containers.open(player, () -> previewItem(player, uid, origin), () -> detail(player, uid, origin, back));
    });
    // Owners get the edit button, and so does anyone the command-level For-Others check allows.
    if (player.getUniqueId().equals(m.getOwnerUUID()) || GmpAccess.command(player, "Merchandise.GUI.For-Others")) screen.button(ButtonKind.OPTIONS, I18n.text("market.advanced"), () -> edit(player, uid, () -> detail(player, uid, origin, back)));
    // The similar search keeps the listing's type, material name and currency and leaves the other
    // fields blank. It starts at page 0, and its exit returns to this detail screen.
    screen.button(ButtonKind.SEARCH, I18n.text("market.similar"), () -> browse(player, new BrowseQuery(m.getMerchandiseType(), null, false, new SearchFilter(m.getItem().getType().name(), "", "", "", "", "", MarketService.currency(m), "")), 0, () -> detail(player, uid, origin, back)));
    // Invalidates the catalog cache before redrawing so that prices and stock are read again.
    screen.button(ButtonKind.REFRESH, ui.text.get("form.common.refresh", I18n.text("common.refresh")), () -> { manager.catalog.invalidate(); detail(player, uid, origin, back); });
    screen.button(ButtonKind.BACK, ui.text.get("form.detail.button-back"), back).send();
  }

  private void amount(Player player, long uid, BrowseQuery origin, Runnable back) {
    ui.input(player, I18n.text("market.retail-amount"), I18n.text("market.retail-amount-label"), "1", text -> {
      // Zero or negative quantities throw an IllegalArgumentException, and no transaction is
      // started. The input starts at "1", and cancelling returns to detail.
      int value = NumberInput.amount(text); if (value <= 0) throw new IllegalArgumentException("Positive amount required");
      transaction(player, uid, origin, value, back);
    }, () -> detail(player, uid, origin, back));
  }
  private void transaction(Player player, long uid, BrowseQuery origin, Integer amount, Runnable back) {
    // Auctions are refused here; they go through bid.
    Merchandise current = visible(player, uid, origin); if (current instanceof Auction) throw new MarketException(I18n.text("errors.auction-use-bid"));
    // A null amount means wholesale. Each mode is checked against the live listing, in case it was
    // closed after the detail screen was drawn.
    if (amount == null ? !current.isAllowWholesale() : !current.isAllowRetail()) throw new MarketException(I18n.text("errors.mode-closed"));
    // The quote is taken from the listing as shown on this screen. It is later validated against
    // the listing re-read at confirmation.
    TransactionQuote quote = new TransactionQuote(current, amount);
    // Retail totals are computed in BigDecimal from the unit price times the amount. For example,
    // 2.5 × 4 gives 10.0, which stripTrailingZeros and toPlainString print as "10".
    String total = amount == null ? MarketService.formatMoney(quote.price) : BigDecimal.valueOf(quote.price).multiply(BigDecimal.valueOf(amount)).stripTrailingZeros().toPlainString();
    ui.confirm(player, I18n.text("market.confirm-title"), I18n.text("labels.product") + MarketService.getItemName(current.getItem()) + I18n.text("labels.amount") + (amount == null ? current.getItem().getAmount() : amount) + I18n.text("labels.total") + total + " " + MarketService.currency(current) + I18n.text("market.tax-note"), () -> {
      // Confirmation re-reads the listing, because it may have changed while the dialog was open.
      Merchandise live = visible(player, uid, origin); quote.validate(live);
      // Retail cannot take more than the stack holds unless the listing is unlimited. For example,
      // asking for 10 from a stack of 8 fails.
      if (amount != null && !live.getMerchandiseOption().isUnlimited() && amount > live.getItem().getAmount()) throw new MarketException(I18n.text("errors.insufficient-stock"));
      manager.actions.submit(player, "gmp transaction confirm " + uid + (amount == null ? "" : " " + amount), back, uid);
    }, () -> detail(player, uid, origin, back));
  }

  /**
   * current is the proposed bid. It is carried through each redraw of this screen instead of being
   * stored anywhere.
   */
  private void bid(Player player, long uid, BrowseQuery origin, Runnable back, double current) {
    // A typed value that parses to infinity or NaN is refused here, as is a listing that is no
    // longer an auction.
    Merchandise live = visible(player, uid, origin); if (!(live instanceof Auction) || !Double.isFinite(current)) throw new MarketException(I18n.text("errors.auction-unavailable"));
    FormUi.Screen screen = ui.screen(player, I18n.text("auction.bid-title"), I18n.text("labels.highest-bid") + ((Auction) live).getDisplayBiddingPrice() + I18n.text("labels.your-bid") + MarketService.formatMoney(current));
    // Step buttons floor the bid at 0. For example, 50 with -100 gives 0, not -50.
    for (int step : new int[] {10,100,1000,-10,-100,-1000}) screen.button(step > 0 ? ButtonKind.ADD : ButtonKind.SUBTRACT, (step > 0 ? "+" : "") + step, () -> bid(player, uid, origin, back, Math.max(0, current + step)));
    // A typed price replaces the proposal. Cancelling reopens the screen with the previous value.
    screen.button(ButtonKind.EDIT, I18n.text("auction.enter-price"), () -> ui.input(player, I18n.text("auction.bid-title"), I18n.text("auction.price-label"), MarketService.formatMoney(current), text -> bid(player, uid, origin, back, NumberInput.decimal(text)), () -> bid(player, uid, origin, back, current)));
    // A zero bid is only refused at confirmation, so the steps may pass through 0. Visibility is
    // checked once more before the bid command is sent.
    screen.button(ButtonKind.AUCTION, I18n.text("auction.confirm-bid"), () -> { if (current <= 0) throw new IllegalArgumentException("Positive bid required"); visible(player, uid, origin); manager.actions.submit(player, "gmp auction bid " + uid + " " + MarketService.formatMoney(current), () -> detail(player, uid, origin, back)); });
    screen.button(ButtonKind.BACK, I18n.text("common.back"), () -> detail(player, uid, origin, back)).send();
  }

  /**
   * Uses its own ownership and For-Others checks instead of visible, so it skips the store,
   * public-listing and currency checks.
   */
  void edit(Player player, long uid, Runnable back) {
    GmpAccess.require(player, "Merchandise.GUI");
    Merchandise m = MarketService.live(uid); boolean own = player.getUniqueId().equals(m.getOwnerUUID());
    if (!own) GmpAccess.require(player, "Merchandise.GUI.For-Others");
    // The prices can only be edited on listings that are not auctions.
    FormUi.Screen screen = ui.screen(player, I18n.text("market.advanced"), ui.text.resolve(player, ui.text.get(m instanceof Auction ? "form.detail.content-auction" : "form.detail.content"), placeholders(m)));
    if (!(m instanceof Auction)) {
      screen.button(ButtonKind.EDIT, I18n.text("market.set-wholesale"), () -> reprice(player, uid, false, back));
      screen.button(ButtonKind.EDIT, I18n.text("market.set-retail"), () -> reprice(player, uid, true, back));
    }
    // options, names and values are parallel arrays matched by index. Their order must stay the
    // same in all three.
    String[] options = {"neverexpire","unlimited","hidemerchantname","hidemerchandise"};
    String[] names = {I18n.text("options.never-expire"), I18n.text("options.unlimited"), I18n.text("options.hide-name"), I18n.text("options.hide-items")};
    boolean[] values = {m.getMerchandiseOption().isNeverExpire(), m.getMerchandiseOption().isUnlimited(), m.getMerchandiseOption().isHiddenMerchantName(), m.getMerchandiseOption().isHiddenMerchandise()};
    // The option is copied into a local variable so each lambda captures its own name. Every
    // option is sent as a "switch", and the screen then reopens to show the new state.
    for (int i = 0; i < options.length; i++) { String option = options[i]; screen.button(ButtonKind.OPTIONS, names[i] + " [" + (values[i] ? I18n.text("common.on") : I18n.text("common.off")) + "]", () -> manager.actions.submit(player, "gmp merchandise set " + uid + " " + option + " switch", () -> edit(player, uid, back))); }
    // Re-reads the listing before sending the early-confirm command.
    if (m instanceof Auction) screen.button(ButtonKind.AUCTION, I18n.text("auction.early-confirm"), () -> ui.confirm(player, I18n.text("auction.early-title"), I18n.text("auction.early-help"), () -> { MarketService.live(uid); manager.actions.submit(player, "gmp auction confirm " + uid, back); }, () -> edit(player, uid, back)));
    screen.button(ButtonKind.DELETE, ui.text.get("form.detail.button-remove"), () -> ui.confirm(player, I18n.text("market.remove-title"), I18n.text("market.remove-help"), () -> manager.actions.submit(player, "gmp merchandise remove " + uid, back), () -> edit(player, uid, back)));
    // The container supplier repeats the edit permission checks each time it is called, using the
    // live listing's owner.
    if (ContainerForms.container(m.getItem())) screen.button(ButtonKind.CONTAINER, I18n.text("container.view"), () -> manager.containers.open(player, () -> { GmpAccess.require(player, "Merchandise.GUI"); Merchandise live = MarketService.live(uid); if (!player.getUniqueId().equals(live.getOwnerUUID())) GmpAccess.require(player, "Merchandise.GUI.For-Others"); requireContainer(player, live); return live.getItem(); }, () -> edit(player, uid, back)));
    screen.button(ButtonKind.BACK, I18n.text("common.back"), back).send();
  }
  private void reprice(Player player, long uid, boolean retail, Runnable back) {
    // Prices must be zero or more, or exactly -1. Any other negative value is refused. The input
    // is prefilled with the current retail or wholesale price.
    Merchandise m = MarketService.live(uid); ui.input(player, retail ? I18n.text("market.retail-price-title") : I18n.text("market.wholesale-price-title"), I18n.text("market.price-label"), MarketService.formatMoney(retail ? m.getRetailPrice() : m.getPrice()), text -> { double value = NumberInput.decimal(text); if (value < 0 && value != -1) throw new IllegalArgumentException("Invalid price"); manager.actions.submit(player, "gmp merchandise set " + uid + (retail ? " retailprice " : " price ") + MarketService.formatMoney(value), () -> edit(player, uid, back)); }, () -> edit(player, uid, back));
  }

  /**
   * Unpacks the filter into eight strings in a fixed order: material, seller, name, lore, min,
   * max, currency, category. A null min or max becomes blank. The type index is 0 for all, 1 for
   * selling, 2 for purchasing and 3 for bidding.
   */
  void search(Player player, BrowseQuery origin, Runnable back) { SearchFilter filter = origin.filter; search(player, origin, back, new String[] {filter.item,filter.seller,filter.name,filter.lore,filter.min == null ? "" : MarketService.formatMoney(filter.min.doubleValue()),filter.max == null ? "" : MarketService.formatMoney(filter.max.doubleValue()),filter.currency,filter.category}, origin.type == MerchandiseType.SELLING ? 1 : origin.type == MerchandiseType.PURCHASING ? 2 : origin.type == MerchandiseType.BIDDING ? 3 : 0); }
  private void search(Player player, BrowseQuery origin, Runnable back, String[] values, int type) {
    // self reopens the form with the values as they are now. Inputs, the dropdown and results use
    // it as their way back.
    GmpAccess.require(player, "Market.Search"); Runnable self = () -> search(player, origin, back, values, type); FormUi.Screen form = ui.screen(player, I18n.text("search.title"), I18n.text("search.help")); form.button(ButtonKind.BACK, I18n.text("common.back"), back);
    // Each edit clones the array, so earlier copies held by other callbacks keep their own values.
    // index is copied into a local so the lambda captures the loop position.
    String[] keys = {"material","seller","name","lore","min","max","currency","category"}; for (int i = 0; i < keys.length; i++) { int index = i; String label = I18n.text("search." + keys[i]); form.button(ButtonKind.EDIT, label + "\n" + (values[i].isEmpty() ? I18n.text("common.all") : values[i]), () -> ui.input(player, I18n.text("search.title"), label, values[index], text -> { String[] next = values.clone(); next[index] = text; search(player, origin, back, next, type); }, self)); }
    List<String> types = Arrays.asList(I18n.text("common.all"), I18n.text("market.selling"), I18n.text("market.purchasing"), I18n.text("market.bidding"));
    // The dropdown position is used directly as the type index, so the order of the types list
    // must match the mapping in the search button.
    form.button(ButtonKind.CATEGORY, I18n.text("search.type") + ": " + types.get(type), () -> ui.custom(player, CustomForm.builder().title(I18n.text("search.type")).dropdown(I18n.text("search.type"), types, type), response -> search(player, origin, back, values, response.asDropdown(0)), self));
    // An IllegalArgumentException from building the filter or from opening the results is shown as
    // an invalid-number message. The form then reopens with the entered values kept.
    form.button(ButtonKind.SEARCH, I18n.text("search.start"), () -> { try { SearchFilter next = new SearchFilter(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]); MerchandiseType selected = type == 1 ? MerchandiseType.SELLING : type == 2 ? MerchandiseType.PURCHASING : type == 3 ? MerchandiseType.BIDDING : null; browse(player, new BrowseQuery(selected, origin.owner, origin.own, next), 0, self); } catch (IllegalArgumentException invalid) { ui.text.message(player, "messages.invalid-number"); self.run(); } });
    // Clearing resets all eight fields to blank and the type to "all" but keeps the origin and
    // back callback.
    form.button(ButtonKind.CANCEL, I18n.text("market.search-clear"), () -> search(player, origin, back, new String[] {"","","","","","","",""}, 0)).send();
  }

  /**
   * Non-auction listings without wholesale show "none" as their price, and listings without retail
   * show "none" as their retail price. The bidding fields are "none" when the listing is not an
   * auction, and top_bidder is also "none" when no bidder name is present.
   */
  Map<String, String> placeholders(Merchandise m) { Map<String,String> values = new HashMap<>(); values.put("name", MarketService.getItemName(m.getItem())); values.put("type", MarketService.getTypeLabel(m)); values.put("seller", MarketService.getSellerDisplay(m)); values.put("price", !(m instanceof Auction) && !m.isAllowWholesale() ? I18n.text("common.none") : m.getDisplayPrice()); values.put("retail_price", m.isAllowRetail() ? m.getDisplayRetailPrice() : I18n.text("common.none")); values.put("amount", String.valueOf(m.getItem().getAmount())); values.put("uid", String.valueOf(m.getMerchandiseUID())); values.put("expire", MarketService.formatRemaining(m.getExpireTime(), MarketService.isNeverExpire(m))); Auction auction = MarketService.asAuction(m); values.put("bidding_price", auction == null ? I18n.text("common.none") : auction.getDisplayBiddingPrice()); values.put("top_bidder", auction != null && auction.getTopBidderName() != null ? auction.getTopBidderName() : I18n.text("common.none")); return values; }
}
