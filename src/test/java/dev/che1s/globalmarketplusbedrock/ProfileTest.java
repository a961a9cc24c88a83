/*
 * Walks the profile form by button index and typed values, then compares every profile command the
 * market plug-in received, in order. It then checks that a description edited in the file
 * meanwhile, and an empty one-line entry, are refused without sending anything, and that
 * validateText rejects line breaks and over-long text.
 */
package dev.che1s.globalmarketplusbedrock;

import static dev.che1s.globalmarketplusbedrock.TestServer.text;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProfileTest {
    // Rename, toggles, sorts, refresh and description lines each send their gmp profile command.
    @Test
    void profileButtonsSendTheirProfileCommands() throws Exception {
        try (TestServer s = TestServer.start()) {
            s.run("join .Steve");
            // Index 10 of the main menu is the profile button, as the main menu's key list shows;
            // "=" steps submit typed text such as the new store name.
            s.go("/globalmarketplusbedrock", "10", "0", "=New Shop", "1", "2", "1", "3", "1", "4", "1", "5", "1", "6", "2", "1",
                    "6", "4", "1", "7", "1", "1", "7", "4", "1", "9", "1", "1", "4", "=Fresh stock", "1", "2", "0", "=Closed Sundays",
                    "1", "1", "1", "0");
            String set = ".Steve gmp profile set ";
            List<String> expected = List.of(set + "storename New Shop", set + "hidemerchandises switch",
                    set + "hidemerchantname switch", set + "storeclosed switch", set + "mailboxlocked switch",
                    set + "merchandisesort set NEWEST", set + "merchandisesort reset", set + "itemmailsort set OLDEST",
                    set + "itemmailsort reset", ".Steve gmp profile refresh .Steve", set + "storedescription add Fresh stock",
                    set + "storedescription set 2 Closed Sundays", set + "storedescription remove 1");
            assertEquals(expected, s.commands());
            s.go("1", "1", "0");
            // The description is changed in the file while the edit form is open, so the submit on
            // the next line is refused as changed.
            s.editMarket("&7Open every day", "&7Closed today");
            s.go("=Changed", "/globalmarketplusbedrock", "10", "0", "=");
            assertEquals(List.of(text("errors.description-changed"), text("errors.single-line")), s.messages(".Steve"));
            // Both refusals send nothing; the list is unchanged.
            assertEquals(expected, s.commands());
            // Text containing a line break or a carriage return, and 257 characters, all throw.
            for (String bad : new String[] {"A\nB", "A\rB", "x".repeat(257)})
                assertThrows(MarketException.class, () -> ProfileForms.validateText(bad));
        }
    }
}
