/*
 * Tests the market catalog, SearchFilter, SnapshotCache and the MarketService text helpers against
 * a TestServer loaded with fixture merchandise and three players. Catalog checks compare the UID
 * lists that the FormManager catalog returns for a given player and BrowseQuery, so each expected
 * list fixes both which listings that player may see and their order. Cache state matters between
 * steps: with a 5000 ms display cache, edits stay unseen until catalog.invalidate() is called.
 * After display-cache-millis is set to 0 and the plugin reloads, every call loads afresh.
 * SnapshotCache is driven by a hand-set clock, so its ttl edges are exact.
 */
package dev.che1s.globalmarketplusbedrock;

import static dev.che1s.globalmarketplusbedrock.TestServer.text;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import studio.trc.bukkit.globalmarketplus.api.GlobalMarket;
import studio.trc.bukkit.globalmarketplus.merchandise.Merchandise;
import studio.trc.bukkit.globalmarketplus.merchandise.MerchandiseType;

class CatalogRulesTest {
    /**
     * Passes eight positional strings straight to the constructor; fewer than eight throws
     * ArrayIndexOutOfBoundsException and extra values are ignored.
     */
    static SearchFilter filter(String... v) {
        return new SearchFilter(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
    }

    /** A filter with only field i (item, seller, name, lore, min, max, currency, category) set. */
    static SearchFilter only(int i, String value) {
        // Empty strings mark unset fields and only slot i is overwritten, so only(7, "FOOD")
        // filters by category alone.
        String[] v = {"", "", "", "", "", "", "", ""};
        v[i] = value;
        return filter(v);
    }

    // Catalog: type, owner, hidden, expired, category, currency permission, filters, sort and the view cache.
    @Test
    void catalogListsWhatThePlayerMaySeeInTheirOrder() throws Exception {
        // A 5000 ms snapshot outlives the whole test, which is what lets the assertSame check
        // below see an unchanged list after the market file is edited.
        try (TestServer s = TestServer.start("display-cache-millis", 5000)) {
            s.run("join .Steve", "join Alex", "join Notch");
            FormManager manager = GlobalMarketPlusBedrock.getInstance().getFormManager();
            Player steve = s.player(".Steve"), alex = s.player("Alex"), notch = s.player("Notch");
            // Reduces each catalog result to UIDs so that order can be compared as plain lists;
            // `all` runs an unscoped query as the first player.
            BiFunction<Player, BrowseQuery, List<Long>> list = (p, q) -> manager.catalog.list(p, q).stream().map(Merchandise::getMerchandiseUID).toList();
            Function<SearchFilter, List<Long>> all = f -> list.apply(steve, new BrowseQuery(null, null, false, f));
            BrowseQuery selling = new BrowseQuery(MerchandiseType.SELLING, null, false, SearchFilter.EMPTY);
            // Unfiltered, the first player sees nine listings in descending UID order, without 7,
            // 8 and 9.
            assertEquals(List.of(12L, 11L, 10L, 6L, 5L, 4L, 3L, 2L, 1L), all.apply(SearchFilter.EMPTY));
            // Scoped to the player's own UUID with the flag set, only listings 10 and 1 remain;
            // the later hide test relies on these being that player's own.
            assertEquals(List.of(10L, 1L), list.apply(steve, new BrowseQuery(null, steve.getUniqueId(), true, SearchFilter.EMPTY)));
            // The second player gets 2 first and 4 last, so the order of the SELLING view depends
            // on the viewer, not on UID alone.
            assertEquals(List.of(2L, 11L, 10L, 1L, 4L), list.apply(alex, selling));
            assertEquals(List.of(1L), list.apply(notch, selling));
            // Listing 7 appears for the third player only after the gems currency permission is
            // granted and the earlier snapshot is invalidated.
            s.run("perm Notch globalmarketplus.currency.gems true");
            manager.catalog.invalidate();
            assertEquals(List.of(1L, 7L), list.apply(notch, selling));
            assertEquals(List.of(11L, 5L, 3L, 2L), all.apply(only(1, "alex")));
            // Owner scope by UUID also admits listing 12, which the seller text alone missed;
            // marketTextsAndItemDescription shows 12's seller as anonymous.
            assertEquals(List.of(12L, 11L, 5L, 3L, 2L), list.apply(steve, new BrowseQuery(null, alex.getUniqueId(), false, only(1, "alex"))));
            // Price bounds 100 to 1000 keep five listings.
            assertEquals(List.of(10L, 6L, 5L, 3L, 1L), all.apply(filter("", "", "", "", "100", "1000", "", "")));
            assertEquals(List.of(10L, 4L), all.apply(only(2, "star")));
            assertEquals(List.of(4L), all.apply(only(3, "NETHER")));
            // Empty as the first player, who never received the gems currency permission.
            assertEquals(List.of(), all.apply(only(6, "gems")));
            assertEquals(List.of(2L), all.apply(only(7, "FOOD")));
            for (String category : new String[] {"gems", "nope"}) {
                // Both the category "gems" and the nonexistent "nope" fail with the same
                // search-category text.
                assertEquals(text("errors.search-category"), assertThrows(MarketException.class, () -> all.apply(only(7, category))).getMessage());
            }
            List<Merchandise> cached = manager.catalog.list(alex, selling);
            // The edit changes the first hide-merchandises entry in the market file, but the
            // snapshot is still inside its ttl, so the identical list object comes back.
            s.editMarket("hide-merchandises: false", "hide-merchandises: true");
            assertSame(cached, manager.catalog.list(alex, selling));
            manager.catalog.invalidate();
            // After invalidation, listings 10 and 1 leave the second player's view but stay in the
            // first player's, whose own listings they are.
            assertEquals(List.of(2L, 11L, 4L), list.apply(alex, selling));
            assertEquals(List.of(11L, 10L, 4L, 2L, 1L), list.apply(steve, selling));
            s.config("display-cache-millis", 0);
            s.run("console globalmarketplusbedrock reload");
            // With ttl 0 after reload, two calls in a row return distinct lists, so nothing is
            // kept between calls.
            assertNotSame(manager.catalog.list(alex, selling), manager.catalog.list(alex, selling));
        }
    }

    // SearchFilter: bad or crossed bounds, value equality over every field, case-insensitive text.
    @Test
    void searchFilterRules() {
        // Rejected bounds: non-numeric, exponent form, NaN, and a minimum above the maximum (5 >
        // 1).
        for (String[] bad : new String[][] {{"x", ""}, {"", "1e5"}, {"NaN", ""}, {"5", "1"}}) {
            assertThrows(IllegalArgumentException.class, () -> filter("", "", "", "", bad[0], bad[1], "", ""));
        }
        // Null and blank fields normalise to empty, so this equals EMPTY.
        assertEquals(SearchFilter.EMPTY, new SearchFilter(null, " ", "", null, "", " ", "", ""));
        String[] base = {"DIAMOND", "alex", "star", "nether", "1.5", "2", "gems", "food"};
        SearchFilter a = filter(base);
        // Surrounding spaces and numerically equal bounds (1.5 vs 1.50, 2 vs 2.0) compare equal,
        // and hashCode agrees.
        SearchFilter b = filter(" DIAMOND ", "alex", "star", "nether", "1.50", "2.0", "gems", "food");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        for (int i = 0; i < base.length; i++) {
            String[] changed = base.clone();
            // Bounds get 1 and 3 so that they stay valid (1 ≤ 2, 1.5 ≤ 3) while differing; each
            // other field gets "other", showing that all eight fields take part in equals.
            changed[i] = i == 4 ? "1" : i == 5 ? "3" : "other";
            assertNotEquals(a, filter(changed), base[i]);
        }
        // Matching ignores case. Seller, name, lore and currency match as substrings, while the
        // item must match as a whole: DIAMOND_SWORD fails against DIAMOND.
        assertTrue(a.textMatches("diamond", "ALEX's", "Star Blade", "from the NETHER", "GEMS"));
        assertFalse(a.textMatches("DIAMOND_SWORD", "alex", "star", "nether", "gems"));
        assertFalse(a.textMatches("DIAMOND", "bob", "star", "nether", "gems"));
    }

    // SnapshotCache: held for the ttl, dropped by invalidate (also during a load), ttl 0 always loads.
    @Test
    void snapshotCacheHoldsOneLoadForItsTtl() {
        AtomicLong clock = new AtomicLong();
        AtomicInteger loads = new AtomicInteger();
        Supplier<Integer> loader = loads::incrementAndGet;
        // A ttl of 100 on the manual clock: the value is reused at 99 ms and reloaded at exactly
        // 100.
        SnapshotCache<Integer> cache = new SnapshotCache<>(100, clock::get);
        assertEquals(1, cache.get(loader));
        clock.set(99);
        assertEquals(1, cache.get(loader));
        clock.set(100);
        assertEquals(2, cache.get(loader));
        cache.invalidate();
        assertEquals(3, cache.get(loader));
        cache.invalidate();
        // The loader invalidates during its own run; its value (4) is still returned but not kept,
        // so the next get loads again and gives 5.
        assertEquals(4, cache.get(() -> { cache.invalidate(); return loads.incrementAndGet(); }));
        assertEquals(5, cache.get(loader));
        // With ttl 0, every get calls the loader.
        SnapshotCache<Integer> none = new SnapshotCache<>(0, clock::get);
        assertEquals(6, none.get(loader));
        assertEquals(7, none.get(loader));
    }

    // MarketService money, time and seller texts, public listings; ContainerForms' description of an item.
    @Test
    void marketTextsAndItemDescription() throws Exception {
        try (TestServer s = TestServer.start()) {
            // Trailing zeros are dropped: 12.50 gives 12.5 and 100.0 gives 100, while NaN throws.
            assertEquals("12.5", MarketService.formatMoney(12.50));
            assertEquals("100", MarketService.formatMoney(100.0));
            assertThrows(IllegalArgumentException.class, () -> MarketService.formatMoney(Double.NaN));
            long now = System.currentTimeMillis();
            String d = text("time.days"), h = text("time.hours"), m = text("time.minutes");
            // A past expiry reads as permanent when the flag is true and as expired otherwise.
            assertEquals(text("common.permanent"), MarketService.formatRemaining(now - 1, true));
            assertEquals(text("common.expired"), MarketService.formatRemaining(now - 1, false));
            // In these cases seconds are dropped and at most two units appear: 90,061,000 ms (1 d
            // 1 h 1 min 1 s) gives days and hours, 7,410,000 ms (2 h 3 min 30 s) gives hours and
            // minutes, and 330,000 ms (5 min 30 s) gives minutes only.
            assertEquals("1" + d + "1" + h, MarketService.formatRemaining(now + 90_061_000L, false));
            assertEquals("2" + h + "3" + m, MarketService.formatRemaining(now + 7_410_000L, false));
            assertEquals("5" + m, MarketService.formatRemaining(now + 330_000L, false));
            GlobalMarket market = GlobalMarket.getGlobalMarket();
            assertEquals(".Steve", MarketService.getSellerDisplay(market.getMerchandise(1)));
            for (long uid : new long[] {4, 12}) assertEquals(text("common.anonymous"), MarketService.getSellerDisplay(market.getMerchandise(uid)));
            for (long uid : new long[] {1, 8, 9}) {
                Merchandise item = market.getMerchandise(uid);
                // Of listings 1, 8 and 9, only 1 counts as a public listing for its owner's
                // merchant record.
                assertEquals(uid == 1, MarketService.publicListing(item, MarketService.merchant(item.getOwnerUUID())), "listing " + uid);
            }
            String sword = ContainerForms.describe(market.getMerchandise(4).getItem());
            // The description carries the material name, a lore line and the enchantment with its
            // level.
            for (String part : new String[] {"DIAMOND_SWORD", "Forged in the Nether", "sharpness 5"}) assertTrue(sword.contains(part), sword);
        }
    }
}
