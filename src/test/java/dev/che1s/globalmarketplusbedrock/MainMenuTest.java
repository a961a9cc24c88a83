/*
 * Tests the main menu command, then two helpers on their own: PageWindow clamping and FormSessions
 * response tokens. The command test starts a TestServer in try-with-resources, so the host is
 * stopped and its temporary folder deleted even when an assertion fails. The other two tests build
 * their helpers directly and need no server.
 */
package dev.che1s.globalmarketplusbedrock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class MainMenuTest {
    // Bedrock players get the menu with their figures; Java players and players without the use permission are refused.
    @Test
    void commandOpensTheMainMenuForBedrockPlayersOnly() throws Exception {
        try (TestServer s = TestServer.start()) {
            s.run("join .Steve", "join Alex", ".Steve /globalmarketplusbedrock", "Alex /globalmarketplusbedrock");
            String[] keys = {"market", "purchase", "auction", "all-items", "my-merchandises", "my-mailbox", "my-store",
                    "list-item", "search.title", "stores.title", "profile.title", "profile.categories"};
            List<String> expected = new ArrayList<>();
            // Button i is the i-th character of the symbol string, a space, and the localized
            // text; the first eight keys get the "form.main.button-" prefix, and the last four are
            // used as full keys.
            for (int i = 0; i < keys.length; i++) expected.add("$+★≡◆✉⌂↑?≡✎▤".charAt(i) + " " + TestServer.text(i < 8 ? "form.main.button-" + keys[i] : keys[i]));
            assertEquals(expected, s.buttons(".Steve"));
            // The figures come from the copied sample world: balance 1250.5, 2 merchandises and 4
            // mails fill the content's placeholders.
            assertEquals(TestServer.text("form.main.content", "balance", "1250.5", "merchandises", "2", "mails", "4"),
                    s.form(".Steve").content());
            assertEquals(List.of(TestServer.message("messages.bedrock-only")), s.messages("Alex"));
            assertNull(s.open("Alex"));
            // The form is closed first; otherwise the earlier menu would still be open and the
            // later null check could not show that no new form was opened.
            s.run("close .Steve", "perm .Steve globalmarketplusbedrock.use false", ".Steve /globalmarketplusbedrock");
            assertEquals(List.of(TestServer.message("messages.no-permission")), s.messages(".Steve"));
            assertNull(s.open(".Steve"));
        }
    }

    // Rule: page windows clamp the page and the size and count at least one page.
    @Test
    void pageWindowClampsPageAndSize() {
        List<Integer> items = IntStream.rangeClosed(1, 25).boxed().toList();
        // Pages are zero-based: 25 items at 10 per page make 3 pages, and index 2 holds 21 to 25.
        PageWindow<Integer> last = PageWindow.of(items, 2, 10);
        assertEquals(List.of(2, 3, List.of(21, 22, 23, 24, 25)), List.of(last.page, last.pages, last.items));
        // Page 9 is past the end and comes back as the last index, 2.
        assertEquals(2, PageWindow.of(items, 9, 10).page);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), PageWindow.of(items, -1, 10).items);
        // A size of 0 acts as 1, so 25 items give 25 pages.
        assertEquals(25, PageWindow.of(items, 0, 0).pages);
        assertEquals(25, PageWindow.of(items, 0, 500).items.size());
        // An empty list still counts one page, and the requested page 3 drops to 0.
        PageWindow<Integer> empty = PageWindow.of(List.of(), 3, 10);
        assertEquals(List.of(0, 1, List.of()), List.of(empty.page, empty.pages, empty.items));
    }

    // Rule: a form token works once; a newer form or forget makes older responses do nothing.
    @Test
    void formSessionsDropStaleAndRepeatedResponses() {
        FormSessions<String> sessions = new FormSessions<>();
        long first = sessions.begin("p");
        assertTrue(sessions.consume("p", first));
        assertFalse(sessions.consume("p", first));
        // Two begins in a row leave only the newer token live, so the older one is refused below.
        long older = sessions.begin("p");
        long newer = sessions.begin("p");
        assertFalse(sessions.consume("p", older));
        assertTrue(sessions.active("p", newer));
        sessions.forget("p");
        assertFalse(sessions.consume("p", newer));
    }
}
