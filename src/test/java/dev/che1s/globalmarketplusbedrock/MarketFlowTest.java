/*
 * End-to-end tests that drive a started server through the Bedrock forms, as the player P. A test
 * first opens the main menu, then walks it with TestServer.go steps, and checks open-form titles,
 * listing entries, messages and the lines the market plug-in received (s.commands()). Market data
 * changes are made by editing the sample market.yml and reloading it, and config changes need a
 * plug-in reload before they take effect. Each test owns its server and closes it at the end.
 */
package dev.che1s.globalmarketplusbedrock;

import static dev.che1s.globalmarketplusbedrock.TestServer.text;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import studio.trc.bukkit.globalmarketplus.api.GlobalMarket;
import studio.trc.bukkit.globalmarketplus.api.Mailbox;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;

class MarketFlowTest {
    static final String P = ".Steve";

    /**
     * Settings are config.yml path/value pairs passed on to TestServer.start; the player is left
     * with the main menu open.
     */
    static TestServer menu(Object... settings) throws Exception {
        TestServer s = TestServer.start(settings);
        s.run("join " + P, P + " /globalmarketplusbedrock");
        return s;
    }

    /**
     * Uses endsWith, so a symbol prefix in front of a button's text does not stop the match.
     */
    static boolean has(TestServer s, String key) {
        return s.buttons(P).stream().anyMatch(b -> b.endsWith(text(key)));
    }

    // Each view lists exactly the visible listings, with the player's sort, category and pages.
    @Test
    void browseListsVisibleListingsWithSortCategoryAndPages() throws Exception {
        try (TestServer s = menu()) {
            // Each row holds the main-menu button key, the list title key, then the expected
            // entries in display order.
            String[][] views = {{"form.main.button-market", "form.list.market-title", "bundle x1", "Starter Kit x1", "Star Blade x1", "bread x32", "diamond x16"},
                {"form.main.button-purchase", "form.list.purchase-title", "wheat x64", "iron ingot x64"},
                {"form.main.button-auction", "form.list.auction-title", "totem of undying x1", "elytra x1"},
                {"form.main.button-all-items", "form.list.market-title", "wheat x64", "bundle x1", "Starter Kit x1", "totem of undying x1", "elytra x1", "Star Blade x1", "iron ingot x64", "bread x32", "diamond x16"}};
            for (String[] view : views) {
                // The slash step reopens the main menu, and the key then presses the button
                // showing its localized text.
                s.go("/globalmarketplusbedrock", view[0]);
                assertEquals(text(view[1]) + " (1/1)", s.title(P));
                // Entries are the first button lines that end in " x<amount>", so navigation
                // buttons are not counted.
                assertEquals(List.of(view).subList(2, view.length), s.entries(P));
            }
            assertTrue(has(s, "common.refresh") && has(s, "profile.categories") && has(s, "market.sort") && has(s, "market.search"));
            // Inserts a sort setting into the profile data in market.yml; the refresh button
            // rebuilds the view with it, cheapest first.
            s.editMarket("hide-merchandises", "merchandise-sort: PRICE_ASCENDING\n      hide-merchandises");
            s.go("common.refresh");
            assertEquals(List.of("wheat x64", "bread x32", "bundle x1", "totem of undying x1", "iron ingot x64", "Starter Kit x1", "elytra x1", "diamond x16", "Star Blade x1"), s.entries(P));
            // A food category on top of the sort leaves only the bread listing.
            s.editMarket("hide-merchandises", "category: food\n      hide-merchandises");
            s.go("common.refresh");
            assertEquals(List.of("bread x32"), s.entries(P));
            s.editMarket("category: food\n      ", "");
            // Page size is read from config.yml, so the reload on the next line is needed before
            // it applies.
            s.config("page-size", 2);
            s.run("console globalmarketplusbedrock reload", P + " /gmp market gui");
            // The nine sorted listings at two per page give 5 pages (9/2 rounded up).
            assertEquals(text("form.list.market-title") + " (1/5)", s.title(P));
            assertEquals(List.of("wheat x64", "bread x32"), s.entries(P));
            // The first page has no previous button; only next is offered.
            assertFalse(has(s, "form.list.button-prev"));
            s.go("form.list.button-next");
            assertEquals(text("form.list.market-title") + " (2/5)", s.title(P));
            assertEquals(List.of("bundle x1", "totem of undying x1"), s.entries(P));
            s.go("form.list.button-prev");
            assertEquals(List.of("wheat x64", "bread x32"), s.entries(P));
        }
    }

    // Wholesale and retail buys send the confirm line and return when done; bad amounts, short stock and a changed price are refused.
    @Test
    void buyingSendsTransactionConfirmAndReturnsWhenFinished() throws Exception {
        try (TestServer s = menu()) {
            s.go("/gmp transaction gui 4", "form.detail.button-buy-wholesale");
            assertEquals(text("market.confirm-title"), s.title(P));
            // The price is raised between the confirm form and the confirm press, so the confirm
            // is refused as changed.
            s.editMarket("price: 1500", "price: 1600");
            s.go("common.confirm");
            assertTrue(s.said(P, "errors.price-changed"));
            // "=abc" submits "abc|0"; the retail amount is not a number, so the same amount form
            // stays open.
            s.go("/gmp transaction gui 1", "form.detail.button-buy-retail", "=abc");
            assertTrue(s.said(P, "messages.invalid-number"));
            assertEquals(text("market.retail-amount"), s.title(P));
            // 17 is more than the listing's stock, so nothing is sent.
            s.go("=17", "common.confirm");
            assertTrue(s.said(P, "errors.insufficient-stock"));
            assertEquals(List.of(), s.commands());
            s.go("/gmp transaction gui 1", "form.detail.button-buy-retail", "=3", "common.confirm");
            s.go("/globalmarketplusbedrock", "form.main.button-market", "Star Blade", "form.detail.button-buy-wholesale", "common.confirm");
            // Only the two accepted buys reach the market plug-in: the retail one with its amount
            // 3, and the wholesale one with the listing id alone.
            assertEquals(List.of(P + " gmp transaction confirm 1 3", P + " gmp transaction confirm 4"), s.commands());
            assertEquals(text("common.processing"), s.title(P));
            // One tick later the processing form gives way to the market list again.
            s.run("wait 1");
            assertEquals(text("form.list.market-title") + " (1/1)", s.title(P));
        }
    }

    // Step buttons and a typed price set the bid that is sent; a bid stepped down to 0 is refused.
    @Test
    void biddingSendsTheSteppedOrTypedPrice() throws Exception {
        try (TestServer s = menu()) {
            // The bid form opens with 201 in its content.
            s.go("/gmp auction gui 6", "form.detail.button-bid");
            assertTrue(s.form(P).content().contains("201"), s.form(P).content());
            // Stepping 201 down by 1000 leaves a bid of 0, which confirm refuses with the
            // invalid-number message.
            s.go("-1000", "auction.confirm-bid");
            assertTrue(s.said(P, "messages.invalid-number"));
            assertEquals(List.of(), s.commands());
            // 201 + 1000 − 100 + 10 = 1111, the first bid sent below.
            s.go("/gmp auction gui 6", "form.detail.button-bid", "+1000", "-100", "+10", "auction.confirm-bid");
            // A typed price replaces the stepped one: 450.5 is sent as given.
            s.go("/gmp auction gui 6", "form.detail.button-bid", "auction.enter-price", "=450.5");
            assertTrue(s.form(P).content().contains("450.5"), s.form(P).content());
            s.go("auction.confirm-bid");
            assertEquals(List.of(P + " gmp auction bid 6 1111", P + " gmp auction bid 6 450.5"), s.commands());
        }
    }

    // The search form's fields and type filter the results; clear, similar items and bad bounds.
    @Test
    void searchFiltersByFieldsAndType() throws Exception {
        try (TestServer s = menu()) {
            s.go("search.title");
            assertEquals(12, s.buttons(P).size());
            // Each field button is followed by a submit of its value; seller alex with a price
            // from 100 to 1000 leaves two listings.
            s.go("search.seller", "=alex", "search.min", "=100", "search.max", "=1000", "search.start");
            assertEquals(List.of("elytra x1", "iron ingot x64"), s.entries(P));
            s.go("market.search-clear");
            assertEquals(9, s.entries(P).size());
            // "STAR" matches "Starter Kit" and "Star Blade", so the name filter ignores case.
            s.go("market.search", "search.name", "=STAR", "search.type", "=1", "search.start");
            assertEquals(List.of("Starter Kit x1", "Star Blade x1"), s.entries(P));
            s.go("market.search", "market.search-clear");
            // After clearing, every two-line field button shows the "all" text again.
            assertTrue(s.buttons(P).stream().filter(b -> b.contains("\n")).allMatch(b -> b.endsWith(text("common.all"))), s.buttons(P).toString());
            s.go("search.min", "=500", "search.max", "=100");
            // The inbox is emptied so the check below can only see the message from this start
            // press.
            s.player(P).getMessages().clear();
            s.go("search.start");
            assertTrue(s.said(P, "messages.invalid-number"));
            // With min above max, the search is refused and the search form stays open.
            assertEquals(text("search.title"), s.title(P));
            s.go("/gmp transaction gui 1", "market.similar");
            assertEquals(List.of("diamond x16"), s.entries(P));
        }
    }

    // Shulker box and bundle contents from a listing, the edit form, a mail and the routes, nested down to the depth.
    @Test
    void containerPreviewShowsContentsDownToTheDepth() throws Exception {
        try (TestServer s = menu()) {
            String slot = text("container.slot");
            // Three routes reach the same preview of listing 10; the detail and edit forms need
            // the view button first, and the shulkerbox command opens the preview directly.
            for (String line : new String[] {"/gmp transaction gui 10", "/gmp merchandise gui 10", "/gmp merchandise shulkerbox 10"}) {
                s.go(line);
                if (!line.contains("shulkerbox")) s.go("container.view");
                assertEquals(text("container.title") + "Starter Kit (1/1)", s.title(P));
                // Slots are shown one-based, with empty slots left out.
                assertEquals(List.of(slot + "1 | cobblestone x64", slot + "5 | bundle x1", slot + "14 | enchanted book x1"), s.entries(P));
            }
            // The bundle inside the shulker box opens one level deeper.
            s.go("bundle x1", "container.inner");
            assertEquals(List.of(slot + "1 | arrow x16", slot + "2 | feather x8"), s.entries(P));
            s.go("/gmp merchandise bundle 11");
            assertEquals(List.of(slot + "1 | string x4", slot + "2 | ender pearl x2"), s.entries(P));
            s.go("/gmp mailbox gui", "red shulker box", "container.view");
            assertEquals(List.of(slot + "1 | oak log x32", slot + "27 | bread x16"), s.entries(P));
            // At depth 1, the nested bundle can no longer be opened, so its inner button is gone.
            s.config("container-preview-depth", 1);
            s.run("console globalmarketplusbedrock reload");
            s.go("/gmp merchandise shulkerbox 10", "bundle x1");
            assertFalse(has(s, "container.inner"), s.buttons(P).toString());
        }
    }

    // A market event drops the cached view, so the next view shows the changed market.
    @Test
    void marketEventDropsCachedListings() throws Exception {
        // With a 5000 ms display cache, a second view within that time is served from the cache.
        try (TestServer s = menu("display-cache-millis", 5000)) {
            s.go("/gmp market gui");
            assertTrue(s.entries(P).contains("bundle x1"));
            // Hiding the bundle listing in the file is not seen yet; the cached view still lists
            // it.
            s.editMarket("price: 60", "price: 60\n    hidden: true");
            s.go("/gmp market gui");
            assertTrue(s.entries(P).contains("bundle x1"));
            // The bid reaches the market plug-in as a market event, which drops the cache, so the
            // next view leaves the hidden bundle out.
            s.go("/gmp auction bid 6 300", "/gmp market gui");
            assertEquals(List.of(P + " gmp auction bid 6 300"), s.commands());
            assertFalse(s.entries(P).contains("bundle x1"));
        }
    }

    // FormManager's public open methods each open their form.
    @Test
    void publicOpenMethodsOpenTheirForms() throws Exception {
        try (TestServer s = menu()) {
            FormManager forms = GlobalMarketPlusBedrock.getInstance().getFormManager();
            Player p = s.player(P);
            GlobalMarket market = GlobalMarket.getGlobalMarket();
            // Nine openers, each paired by index with the expected title below.
            Runnable[] opens = {() -> forms.openListingTypeForm(p), () -> forms.openMainForm(p), () -> forms.openMarketForm(p, MerchandiseType.BIDDING, 0),
                () -> forms.openMyMerchandisesForm(p, 0), () -> forms.openMailboxForm(p, 0), () -> forms.openStoreForm(p),
                () -> forms.openMarketDetailForm(p, market.getMerchandise(4)), () -> forms.openOwnDetailForm(p, market.getMerchandise(1)),
                () -> forms.openMailDetailForm(p, Mailbox.getMailbox(p.getUniqueId()).getItemMail(101))};
            String[] titles = {text("form.listing.title"), text("form.main.title"), text("form.list.auction-title") + " (1/1)",
                text("form.list.my-title") + " (1/1)", text("form.list.mailbox-title") + " (1/1)", "Steve's Shop",
                text("form.detail.title"), text("market.advanced"), text("form.mail-detail.title")};
            for (int i = 0; i < opens.length; i++) {
                opens[i].run();
                // The expected title is passed as the failure message, so a failure names the form
                // that did not open.
                assertEquals(titles[i], s.title(P), titles[i]);
            }
        }
    }
}
