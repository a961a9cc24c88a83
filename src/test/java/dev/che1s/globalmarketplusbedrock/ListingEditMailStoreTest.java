/*
 * Follows the menus for a player's own listings, mailbox, stores and categories. Each step is
 * checked by form title and button text, and at the end by the gmp commands the forms issued as
 * that player. Opening another player's listing or mailbox is first refused and then allowed after
 * op grants the For-Others access. editMarket changes the fixture market file in place to flip
 * flags, rename owners or add a category, so the store and category tests turn the display cache
 * off to see those edits at once.
 */
package dev.che1s.globalmarketplusbedrock;

import static dev.che1s.globalmarketplusbedrock.TestServer.text;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ListingEditMailStoreTest {
    private static void shows(TestServer s, String shown, String... hidden) {
        String buttons = String.join("|", s.buttons(".Steve"));
        // shown is split on commas, so one expected name cannot itself contain a comma; each name
        // is checked as a substring of the joined button texts.
        for (String name : shown.split(",")) assertTrue(buttons.contains(name), name + " not in " + buttons);
        for (String name : hidden) assertFalse(buttons.contains(name), name + " in " + buttons);
    }

    // Own list from the main menu, reprice, toggles in form order, remove, and another's listing only with For-Others (auction early end).
    @Test
    void myListingsEditSendsMerchandiseCommands() throws Exception {
        try (TestServer s = TestServer.start()) {
            // The menu is closed first so that assertNull proves the refused gmp gui command
            // opened nothing.
            s.run("join .Steve", "close .Steve", ".Steve /gmp merchandise gui 2");
            assertNull(s.open(".Steve"));
            assertTrue(s.messages(".Steve").contains(text("errors.gmp-permission")));
            s.go("/globalmarketplusbedrock", "form.main.button-my-merchandises");
            assertTrue(s.title(".Steve").startsWith(text("form.list.my-title")));
            shows(s, "diamond,Starter Kit", "apple", "bread");
            s.go("diamond");
            assertEquals(text("market.advanced"), s.title(".Steve"));
            // Prices are sent normalised, so 45.50 goes out as 45.5.
            s.go("market.set-wholesale", "=900", "1", "market.set-retail", "=45.50", "1");
            String[] names = {"options.never-expire", "options.unlimited", "options.hide-name", "options.hide-items"};
            // The four toggles sit at buttons 2 to 5 in this order; each is pressed and confirmed
            // with 1, sending one switch command apiece.
            for (int i = 0; i < names.length; i++) {
                assertTrue(s.buttons(".Steve").get(2 + i).contains(text(names[i])));
                s.go("" + (2 + i), "1");
            }
            s.go("form.detail.button-remove", "form.common.confirm");
            s.run("op .Steve", ".Steve /gmp merchandise gui 2");
            assertEquals(text("market.advanced"), s.title(".Steve"));
            // As op, listing 5, an auction, offers an early end that sends auction confirm 5.
            s.go("/gmp merchandise gui 5", "auction.early-confirm", "form.common.confirm");
            String set = ".Steve gmp merchandise set 1 ";
            assertEquals(List.of(set + "price 900", set + "retailprice 45.5", set + "neverexpire switch", set + "unlimited switch",
                    set + "hidemerchantname switch", set + "hidemerchandise switch", ".Steve gmp merchandise remove 1",
                    ".Steve gmp auction confirm 5"), s.commands());
        }
    }

    // READY / ALL / EXPIRED / PICKED_UP views, detail, pickup, delete, pickup all and delete all, another's mailbox with For-Others.
    @Test
    void mailboxViewsAndActionsSendMailboxCommands() throws Exception {
        try (TestServer s = TestServer.start()) {
            s.run("join .Steve");
            s.go("/globalmarketplusbedrock", "form.main.button-my-mailbox");
            assertTrue(s.title(".Steve").startsWith(text("form.list.mailbox-title")));
            // The default view lists four mails and leaves out the expired apple and the picked-up
            // experience bottle.
            shows(s, "bread,Welcome Tag,coal,red shulker box", "apple", "experience bottle");
            s.click(".Steve", text("labels.show") + text("common.expired"));
            shows(s, "apple", "bread", "Welcome Tag", "coal", "experience bottle");
            s.click(".Steve", text("labels.show") + text("mail.picked"));
            shows(s, "experience bottle", "bread", "apple");
            s.click(".Steve", text("labels.show") + text("common.all"));
            shows(s, "bread,Welcome Tag,apple,experience bottle,coal,red shulker box");
            s.go("bread");
            assertEquals(text("form.mail-detail.title"), s.title(".Steve"));
            // The pickup and delete actions address mails 101 and 102 and the player's own name,
            // and each delete or all-action passes through a confirm.
            s.go("form.mail-detail.button-pickup", "1", "Welcome Tag", "mail.delete", "form.common.confirm", "1",
                    "mail.pickup-all", "form.common.confirm", "1", "mail.delete-all", "form.common.confirm");
            s.run("close .Steve", ".Steve /gmp mailbox gui Alex");
            assertNull(s.open(".Steve"));
            s.run("op .Steve", ".Steve /gmp mailbox gui Alex");
            // As op, the other player's mailbox opens with its own mail and without this player's
            // bread.
            shows(s, "diamond,gold ingot", "bread");
            assertEquals(List.of(".Steve gmp mailbox pickup 101 .Steve", ".Steve gmp mailbox delete 102 .Steve confirm",
                    ".Steve gmp mailbox pickup all .Steve", ".Steve gmp mailbox delete all .Steve confirm"), s.commands());
            // Renaming the other owner's key in the market file makes its mail unresolvable,
            // reported as mail-not-loaded.
            s.editMarket("  Alex:\n", "  Alexx:\n");
            s.click(".Steve", "diamond");
            assertTrue(s.said(".Steve", "errors.mail-not-loaded"));
        }
    }

    // Own store with statistics and balance, another's store without balance and only its listings, store list hiding closed stores but the owner's.
    @Test
    void storesShowOwnerDataAndHideClosedOnes() throws Exception {
        try (TestServer s = TestServer.start("display-cache-millis", 0)) {
            s.run("join .Steve");
            s.go("/globalmarketplusbedrock", "form.main.button-my-store");
            assertEquals("Steve's Shop", s.title(".Steve"));
            // The own store shows the balance as 1250.5 along with sale, purchase and auction
            // counts.
            assertEquals(text("form.store.content", "store_name", "Steve's Shop", "store_description", "Diamonds and more\nOpen every day",
                    "balance", "1250.5", "merchandises", "3", "sold", "12", "purchased", "5", "auction", "2"), s.form(".Steve").content());
            s.run("perm .Steve globalmarketplus.store.view.others true", ".Steve /gmp store view Alex");
            assertEquals("Alex's Farm", s.title(".Steve"));
            String content = s.form(".Steve").content();
            // Another's store replaces the balance with the owner-only text; 320 must not appear.
            assertTrue(content.contains(text("stores.owner-only")) && !content.contains("320"), content);
            s.go("stores.browse");
            assertTrue(s.title(".Steve").startsWith("Alex's Farm"));
            // Browsing lists only that store's merchandise.
            shows(s, "bread,iron ingot,elytra,bundle,wheat", "emerald", "diamond", "Star Blade", "totem");
            s.go("/gmp store list gui");
            shows(s, "Steve's Shop,Alex's Farm", "Notch's Vault");
            // Closes the first store in the file, which is the player's own, as the next lines
            // show.
            s.editMarket("closed: false", "closed: true");
            s.run("join .Bob", ".Bob /gmp store list gui", ".Steve /gmp store list gui");
            String bob = String.join("|", s.buttons(".Bob"));
            // A new player no longer sees the closed store, but its owner still does.
            assertTrue(bob.contains("Alex's Farm") && !bob.contains("Steve's Shop"), bob);
            shows(s, "Steve's Shop,Alex's Farm", "Notch's Vault");
            s.run("close .Steve", ".Steve /gmp store view .Steve");
            // The owner can still open their own closed store directly.
            assertEquals("Steve's Shop", s.title(".Steve"));
        }
    }

    // Choose and reset send the category commands; the market list and the mailbox follow the profile's category.
    @Test
    void categoriesAreSentAndFilterListingsAndMail() throws Exception {
        try (TestServer s = TestServer.start("display-cache-millis", 0)) {
            s.run("join .Steve", ".Steve /gmp category gui");
            shows(s, "Food", "Gems");
            s.go("Food", "/gmp category gui", "profile.category-reset");
            // Choosing Food and then resetting sends one set and one reset command.
            assertEquals(List.of(".Steve gmp category set food", ".Steve gmp category reset"), s.commands());
            // Adds category food to the first listing that has hide-merchandises false in the
            // market file.
            s.editMarket("      hide-merchandises: false", "      hide-merchandises: false\n      category: food");
            s.go("/gmp market gui");
            assertTrue(s.form(".Steve").content().contains("Food"));
            // The market view names Food in its content and lists only bread.
            shows(s, "bread", "diamond", "elytra", "iron ingot", "golden apple");
            s.go("/gmp mailbox gui");
            // The mailbox is filtered by the same category, leaving bread and apple.
            shows(s, "bread,apple", "coal", "Welcome Tag", "experience bottle");
        }
    }
}
