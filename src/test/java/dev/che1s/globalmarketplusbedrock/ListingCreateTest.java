/*
 * Drives the listing flow. Main menu button 7 and a sell, buy or auction choice start a countdown
 * shown by a boss bar and action-bar messages. A custom price form follows, and its answers become
 * gmp market or auction commands issued as the player. Held-item checks run at both ends: before
 * the countdown, and again when the form is confirmed. The last test fixes the NumberInput rules
 * behind the price and amount fields.
 */
package dev.che1s.globalmarketplusbedrock;

import static dev.che1s.globalmarketplusbedrock.TestServer.message;
import static org.junit.jupiter.api.Assertions.*;
import static org.geysermc.cumulus.component.ComponentType.*;

import java.util.List;

import org.bukkit.boss.BossBar;
import org.geysermc.cumulus.component.Component;
import org.junit.jupiter.api.Test;

class ListingCreateTest {
    static final String MENU = "/globalmarketplusbedrock";

    // Countdown with boss bar and action bar, price form, held-item checks, sell / buy / auction commands.
    @Test
    void listingCountsDownAsksThePriceAndSendsTheListingCommand() throws Exception {
        try (TestServer s = TestServer.start("countdown.seconds", 2)) {
            s.run("join .Steve", "hold .Steve DIAMOND 16");
            // Main button 7, then choice 0, starts selling the 16 held diamonds.
            s.go(MENU, "7", "0");
            BossBar bar = s.server.getBossBars().get(0);
            assertEquals(List.of(s.player(".Steve")), bar.getPlayers());
            s.run("wait 20");
            // After one wait the action bar has counted 2 and 1; after another, the bar is empty
            // and the price form is open.
            assertEquals(List.of(actionBar(2), actionBar(1)), s.messages(".Steve"));
            s.run("wait 20");
            assertTrue(bar.getPlayers().isEmpty());
            List<Component> form = s.custom(".Steve").content();
            assertEquals(List.of(LABEL, INPUT, INPUT, DROPDOWN, DROPDOWN), form.stream().map(Component::type).toList());
            // The label, two inputs and two dropdowns; the second input defaults to the held
            // amount, 16.
            assertEquals("16", form.get(2).defaultText());
            s.config("countdown.seconds", 0);
            // Answers 12.5, 8 and dropdown 0 become a wholesale sell of 8. After the reload,
            // countdown 0 skips the wait for the next listings.
            s.go("=12.5|8|0", "0");
            s.run("console globalmarketplusbedrock reload");
            s.go(MENU, "7", "1", "=3|100|1", "0", MENU, "7", "2");
            // The auction form has one field fewer than the sell and buy forms.
            assertEquals(4, s.custom(".Steve").content().size());
            s.go("=40|1", "0");
            // Dropdown 1 maps to retail, and the auction takes its two answers as given.
            assertEquals(List.of(".Steve gmp market sell wholesale:12.5 8", ".Steve gmp market buy retail:3 100",
                    ".Steve gmp auction start 40 1"), s.commands());
            s.player(".Steve").getMessages().clear();
            s.run("slot .Steve 3");
            s.go(MENU, "7", "0");
            // With slot 3 selected the player holds nothing, so listing stops before any
            // countdown.
            assertEquals(List.of(message("messages.listing-no-item")), s.messages(".Steve"));
            s.run("slot .Steve 0");
            s.go("0", "=1|17|0");
            // An amount of 17 exceeds the 16 held and is reported as an invalid number.
            assertEquals(message("messages.invalid-number"), s.messages(".Steve").get(1));
            s.go("=1|1|0");
            s.run("hold .Steve EMERALD 16");
            s.go("0");
            // The held item changing between the form and the confirm aborts the listing and
            // returns to the listing menu, and no fourth command is sent.
            assertEquals(message("messages.listing-item-changed"), s.messages(".Steve").get(2));
            assertEquals(TestServer.text("form.listing.title"), s.form(".Steve").title());
            assertEquals(3, s.commands().size());
        }
    }

    // Bulk sell / buy ask a price (negative re-asks) and open the market's inventory command.
    @Test
    void bulkListingAsksAPriceAndSendsTheInventoryCommand() throws Exception {
        try (TestServer s = TestServer.start()) {
            s.run("join .Steve");
            s.go(MENU, "7", "3", "=-5");
            // A negative price is refused and the form is asked again, with the rejected text
            // prefilled.
            assertEquals(List.of(message("messages.invalid-number")), s.messages(".Steve"));
            assertEquals("-5", s.custom(".Steve").content().get(0).defaultText());
            s.go("=7.5", "0", MENU, "7", "4", "=3", "0");
            assertEquals(List.of(".Steve gmp market sellinventory 7.5", ".Steve gmp market buyinventory 3"), s.commands());
        }
    }

    // Rule: typed decimals and integer amounts.
    @Test
    void numberInputAcceptsPlainDecimalsAndIntegerAmountsOnly() {
        // A sign, a missing digit before or after the point, and surrounding spaces are all
        // accepted.
        assertEquals(List.of(1.5, 3.0, 0.25, 7.0, -2.0), List.of(NumberInput.decimal("+1.5"), NumberInput.decimal("3."),
                NumberInput.decimal(".25"), NumberInput.decimal(" 7 "), NumberInput.decimal("-2")));
        NumberInput.decimal("1".repeat(64));
        // Exponents, NaN, Infinity, blank, null, 65 characters, a 403-character tiny fraction and
        // a comma decimal all throw, while exactly 64 characters pass.
        for (String bad : new String[] {"1e3", "NaN", "Infinity", "", "  ", null, "1".repeat(65), "0." + "0".repeat(400) + "1", "1,5"})
            assertThrows(NumberFormatException.class, () -> NumberInput.decimal(bad), bad);
        assertEquals(5, NumberInput.amount("5.0"));
        // Amounts accept 5.0 as 5, but reject fractions, values beyond int range (3,000,000,000)
        // and non-numbers.
        for (String bad : new String[] {"5.5", "3000000000", "x"})
            assertThrows(NumberFormatException.class, () -> NumberInput.amount(bad), bad);
    }

    static String actionBar(int second) {
        // The action-bar text is compared colourless, under the prefix that the test server
        // records for action-bar messages.
        return "[action bar] " + MarketService.stripColors(I18n.text("countdown.actionbar", "second", String.valueOf(second)));
    }
}
