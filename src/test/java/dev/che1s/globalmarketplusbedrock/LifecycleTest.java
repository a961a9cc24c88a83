/*
 * Starts and stops the plugin through TestServer to check what enable sets up and what disable or
 * reload tears down: the written files, the log lines, the update-checker and bStats threads, and
 * command handling. Threads are found by name, and each test subtracts the set that was alive
 * before start, so threads left by earlier tests are not counted. Thread shutdown is checked with
 * waitFor, since the threads end on their own time after stop or reload.
 */
package dev.che1s.globalmarketplusbedrock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class LifecycleTest {
    private static final String PREFIX = "[GlobalMarketPlusBedrock] INFO: ";

    /** The live update-checker and bStats threads. */
    private static Set<Thread> threads() {
        // Only live threads whose name equals one of the two exactly are kept.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.isAlive()
                && List.of("GlobalMarketPlusBedrock-update", "bStats-Metrics").contains(thread.getName())).collect(Collectors.toSet());
    }

    // Enable writes the files, logs, sets up command, listeners, update checker and metrics; disable stops them.
    @Test
    void enableSetsEverythingUpAndDisableStopsIt() throws Exception {
        Set<Thread> before = threads();
        try (TestServer s = TestServer.start("check-for-updates", true, "bstats.enabled", true, "auto-open-on-join", true)) {
            // Enable writes the default config and the zh_CN language file into the data folder.
            for (String file : List.of("config.yml", "lang/zh_CN.yml")) assertTrue(Files.exists(s.dataFolder().resolve(file)), file);
            String version = GlobalMarketPlusBedrock.getInstance().getDescription().getVersion();
            assertTrue(s.output.contains(PREFIX + TestServer.text("logs.enabled", "version", version, "language", "zh_CN")));
            for (String plugin : List.of("GlobalMarketPlus", "floodgate"))
                assertTrue(s.output.contains(PREFIX + TestServer.text("logs.plugin-detected", "plugin", plugin, "version", "1.0.0-standin")), plugin);
            Set<Thread> started = threads();
            started.removeAll(before);
            // Exactly these two new threads started with the plugin, one per service.
            assertEquals(Set.of("GlobalMarketPlusBedrock-update", "bStats-Metrics"),
                    started.stream().map(Thread::getName).collect(Collectors.toSet()));
            s.run("console globalmarketplusbedrock", "join .Steve", "wait 20");
            // The bare command sent from the console gets the usage text; stripColor removes the
            // colour codes so it compares with message().
            assertEquals(TestServer.message("messages.usage"), ChatColor.stripColor(s.server.getConsoleSender().getMessages().get(0)));
            assertTrue(s.form(".Steve").title().contains(TestServer.text("form.main.title")));
            String disabled = PREFIX + TestServer.text("logs.disabled");
            // The disabled line is built before stop, while the language texts are still loaded.
            s.host.stop();
            assertTrue(s.output.contains(disabled));
            assertTrue(s.waitFor(() -> started.stream().noneMatch(Thread::isAlive)));
        }
    }

    // A bStats reporter runs while bstats.enabled is true; reload with false stops it, with true starts it again.
    @Test
    void metricsFollowTheBstatsSetting() throws Exception {
        Set<Thread> before = threads();
        try (TestServer s = TestServer.start("bstats.enabled", true)) {
            // bStats writes its own config under plugins/bStats.
            assertTrue(Files.exists(s.folder.resolve("plugins/bStats/config.txt")));
            Set<Thread> running = threads();
            running.removeAll(before);
            assertEquals(1, running.size());
            s.config("bstats.enabled", false);
            s.run("console globalmarketplusbedrock reload");
            assertTrue(s.waitFor(() -> running.stream().noneMatch(Thread::isAlive)));
            s.config("bstats.enabled", true);
            s.run("console globalmarketplusbedrock reload");
            // A thread that is neither pre-existing nor the stopped one shows that the reporter
            // started again.
            assertTrue(threads().stream().anyMatch(thread -> !before.contains(thread) && !running.contains(thread)));
        }
    }

    // Texts an older config.yml carries become the language's texts; a config without them leaves the file alone.
    @Test
    void legacyConfigTextsAreImportedIntoTheLanguage() throws Exception {
        try (TestServer s = TestServer.start("messages.no-permission", "&cOld denial text")) {
            // With use denied, the legacy no-permission text from config.yml is what the player is
            // told.
            s.run("join .Steve", "perm .Steve globalmarketplusbedrock.use false", ".Steve /globalmarketplusbedrock");
            assertTrue(s.messages(".Steve").contains("Old denial text"), s.messages(".Steve").toString());
            Path file = s.dataFolder().resolve("lang/zh_CN.yml");
            // The same text was copied into the language file.
            assertTrue(Files.readString(file).contains("&cOld denial text"));
            String edited = "# edited by hand\nmessages:\n  no-permission: \"Edited\"\n";
            Files.writeString(file, edited);
            // Importing from an empty config leaves the hand-edited file, comment included,
            // exactly as written.
            GlobalMarketPlusBedrock.getInstance().lang().importLegacy(new YamlConfiguration());
            assertEquals(edited, Files.readString(file));
        }
    }
}
