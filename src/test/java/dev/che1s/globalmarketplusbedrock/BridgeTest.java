/*
 * Tests the bridge that turns GMP commands into forms. The first test runs each supported command
 * as .Steve and checks that a form opens whose title starts with the expected text. It then checks
 * that the handled commands are never forwarded, while the pass-through cases are forwarded in
 * order. The second test feeds lines to GmpRoute.parse and compares a text rendering of each
 * route, then checks that malformed lines give null.
 */
package dev.che1s.globalmarketplusbedrock;

import static dev.che1s.globalmarketplusbedrock.TestServer.text;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class BridgeTest {
    // Every root and route kind opens its form; other shapes, other profiles, Java players and a switched-off bridge reach the market.
    @Test
    void gmpCommandsOpenTheirFormsOrPassThrough() throws Exception {
        try (TestServer s = TestServer.start("display-cache-millis", 0)) {
            s.run("join .Steve", "join Alex");
            // Pairs of command and expected title prefix, read two at a time below.
            String[] rows = {
                "/gmp", text("form.main.title"),
                "/globalmarket market gui purchasing", text("form.list.purchase-title"),
                "/globalmarketplus market gui 1 bidding", text("form.list.auction-title"),
                "/globalmarketplus:gmp market gui", text("form.list.market-title"),
                "/market purchasing", text("form.list.purchase-title"),
                "/mailbox", text("form.list.mailbox-title"),
                "/gmp merchandise list", text("form.list.my-title"),
                "/gmp profile gui .Steve", text("profile.title"),
                "/gmp category gui", text("profile.item-category"),
                "/gmp store list gui", text("stores.title"),
                "/gmp store view", "Steve's Shop",
                "/gmp transaction gui 2", text("form.detail.title"),
                "/gmp merchandise gui 1", text("market.advanced"),
                "/gmp merchandise shulkerbox 10", text("container.title"),
                "/gmp market sell", text("form.listing.title"),
                "/gmp market sellinventory", text("listing.bulk-sell"),
                "/gmp market buyinventory", text("listing.bulk-buy"),
                "/gmp market search", text("search.title")};
            for (int i = 0; i < rows.length; i += 2) {
                // Closing first makes the open check reflect only this command's form.
                s.run("close .Steve", ".Steve " + rows[i]);
                assertNotNull(s.open(".Steve"), rows[i]);
                // Only the start of the title is compared, and the failure message shows the
                // command and the actual title.
                assertTrue(s.title(".Steve").startsWith(rows[i + 1]), rows[i] + " -> " + s.title(".Steve"));
            }
            // commands() lists the commands that went on to the market; it is empty, so every row
            // above was handled by a form.
            assertEquals(List.of(), s.commands());
            // These three lines are expected to pass through; they are recorded without the slash
            // and in the order run.
            s.run(".Steve /gmp market sell 10", ".Steve /gmp profile gui Alex", "Alex /gmp market gui");
            s.config("bridge-gmp-commands", false);
            // After the reload with the bridge off, even plain /gmp goes through, so it ends the
            // expected list.
            s.run("console globalmarketplusbedrock reload", ".Steve /gmp");
            assertEquals(List.of(".Steve gmp market sell 10", ".Steve gmp profile gui Alex", "Alex gmp market gui", ".Steve gmp"), s.commands());
        }
    }

    // GmpRoute: each known shape and the rejected ones (bad or zero page, repeats, unknown type, negative uid, overflow).
    @Test
    void routeParsesKnownShapesOnly() {
        // Renders a route as kind, page, type, uid and target, separated by spaces, or null when
        // parse rejects the line.
        Function<String, String> p = line -> {
            GmpRoute r = GmpRoute.parse(line);
            return r == null ? null : r.kind + " " + r.page + " " + r.type + " " + r.uid + " " + r.target;
        };
        // Pairs of input line and expected rendering. The page is shown zero-based, so "gui 2"
        // gives 1 and no page gives 0, and "gmp store list 3 gui" gives STORES 2. Upper case input
        // such as "GMP Market GUI 2 Selling" parses like lower case.
        String[] shapes = {
            "gmp", "MAIN 0 null 0 null", "gmp market", "MAIN 0 null 0 null",
            "GMP Market GUI 2 Selling", "MARKET 1 SELLING 0 null", "gmp market gui bidding 2", "MARKET 1 BIDDING 0 null",
            "gmp market gui any", "MARKET 0 null 0 null", "gmp merchandise list 3 purchasing", "OWN 2 PURCHASING 0 null",
            "gmp merchandise gui 7", "EDIT 0 null 7 null", "gmp merchandise shulkerbox 10", "CONTAINER 0 null 10 null",
            "gmp merchandise bundle 11", "CONTAINER 0 null 11 null", "gmp transaction gui 2", "DETAIL 0 null 2 null",
            "gmp auction gui 5", "DETAIL 0 null 5 null", "gmp mailbox gui Alex 2", "MAIL 1 null 0 Alex",
            "gmp mailbox gui 2 Alex", "MAIL 1 null 0 Alex", "gmp profile gui Alex", "PROFILE 0 null 0 Alex",
            "gmp category gui", "CATEGORIES 0 null 0 null", "gmp store list gui", "STORES 0 null 0 null",
            "gmp store list 3 gui", "STORES 2 null 0 null", "gmp store view Alex 2", "STORE 1 null 0 Alex",
            "gmp market buy", "LISTING 0 null 0 null", "gmp market sellinventory", "BULK_SELL 0 null 0 null",
            "gmp market buyinventory", "BULK_BUY 0 null 0 null", "gmp market search", "SEARCH 0 null 0 null"};
        // Each failure is labelled with its input line.
        for (int i = 0; i < shapes.length; i += 2) assertEquals(shapes[i + 1], p.apply(shapes[i]), shapes[i]);
        // Rejected lines: no gmp root, a sell amount, page 0 or non-numeric, two pages or two
        // types, a page too large, a negative uid, a missing uid, two targets, two numbers, or a
        // store page without gui.
        for (String rejected : new String[] {"market gui", "gmp market sell 10", "gmp market gui 0", "gmp market gui x",
                "gmp market gui 2 3", "gmp market gui selling bidding", "gmp market gui 99999999999", "gmp market gui -1",
                "gmp merchandise list bidding", "gmp merchandise gui -1", "gmp merchandise gui 99999999999999999999",
                "gmp auction gui", "gmp mailbox gui Alex Bob", "gmp mailbox gui 1 2", "gmp store list 0 gui", "gmp store list 2",
                "gmp store view Alex x"})
            assertNull(p.apply(rejected), rejected);
    }
}
