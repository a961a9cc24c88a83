/*
 * Drives /globalmarketplusbedrock as a player, an operator and the console on a TestServer.
 * Replies are compared with message(...), which renders a key in whatever language is loaded at
 * that moment. The first test covers reload and a language switch; the second covers the update
 * check, its cooldown, tab completion and usage.
 */
package dev.che1s.globalmarketplusbedrock;

import static dev.che1s.globalmarketplusbedrock.TestServer.message;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

class AdminCommandTest {
    /**
     * The newest message with colour codes stripped; throws when the list is empty.
     */
    private static String last(List<String> messages) {
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    // Reload re-reads config.yml and the language, refuses a broken file and is for admins only.
    @Test
    void reloadSwitchesLanguageAndKeepsSettingsWhenConfigIsBroken() throws Exception {
        try (TestServer s = TestServer.start()) {
            List<String> console = s.server.getConsoleSender().getMessages();
            // Taken before the switch to en_US, so the later comparison proves the text changed.
            String chinese = message("messages.reload-success");
            s.run("join .Steve", ".Steve /globalmarketplusbedrock reload");
            assertEquals(List.of(message("messages.no-permission")), s.messages(".Steve"));
            // Changes the language setting, which takes effect once the console reload below runs.
            s.config("language", "en_US");
            s.run("console globalmarketplusbedrock reload");
            assertEquals("en_US", GlobalMarketPlusBedrock.getInstance().lang().locale());
            assertNotEquals(chinese, message("messages.reload-success"));
            assertEquals(message("messages.reload-success"), last(console));
            // The unclosed bracket makes config.yml fail to parse. The reload then reports failure
            // and logs a warning, and the loaded settings keep en_US.
            Files.writeString(s.dataFolder().resolve("config.yml"), "language: [zh_CN\npage-size: 3\n");
            s.run("console globalmarketplusbedrock reload");
            assertEquals(message("messages.reload-failed"), last(console));
            assertTrue(s.output.stream().anyMatch(line -> line.startsWith("[GlobalMarketPlusBedrock] WARNING: " + TestServer.text("logs.reload-failed"))));
            // The language read back is still en_US, so the broken file was not applied.
            assertEquals("en_US", GlobalMarketPlusBedrock.getInstance().getConfig().getString("language"));
        }
    }

    // Update is for admins, answers checking then failed (the release source answers 500), has a 30 s cooldown and is off when configured; tab and usage.
    @Test
    void updateCommandRepliesAndTabCompletesForAdminsOnly() throws Exception {
        try (TestServer s = TestServer.start("check-for-updates", true)) {
            s.releases(500, "");
            // .Steve has no admin permission, while Notch is made operator before both run update.
            s.run("join .Steve", "join Notch", "op Notch", ".Steve /globalmarketplusbedrock update",
                    "Notch /globalmarketplusbedrock update");
            assertEquals(List.of(message("messages.no-permission")), s.messages(".Steve"));
            assertEquals(message("messages.update-checking"), s.messages("Notch").get(0));
            // The failure reply comes later than the checking one, so the test polls until a
            // second message arrives.
            s.waitFor(() -> s.messages("Notch").size() > 1);
            assertEquals(List.of(message("messages.update-checking"), message("messages.update-failed")), s.messages("Notch"));
            // A second request inside the cooldown gets the wait message.
            s.run("Notch /globalmarketplusbedrock update");
            assertEquals(message("messages.update-wait"), last(s.messages("Notch")));
            // Notch's "r" completes only to reload, the non-admin gets an empty list, and the
            // unknown name "upgrade" gets usage.
            s.run("tab Notch globalmarketplusbedrock r", "tab .Steve globalmarketplusbedrock r", "Notch /globalmarketplusbedrock upgrade");
            assertTrue(s.output.contains("[Notch] tab: [reload]"), s.output.toString());
            assertTrue(s.output.contains("[.Steve] tab: []"));
            assertEquals(message("messages.usage"), last(s.messages("Notch")));
            s.config("check-for-updates", false);
            // The reload applies check-for-updates false, after which update answers as disabled.
            s.run("console globalmarketplusbedrock reload", "Notch /globalmarketplusbedrock update");
            assertEquals(message("messages.update-disabled"), last(s.messages("Notch")));
        }
    }
}
