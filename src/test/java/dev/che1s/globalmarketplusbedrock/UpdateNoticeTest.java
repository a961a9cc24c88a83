/*
 * Checks the update notice with update checks turned on and the release source replaced by a fixed
 * 200 answer. An op's update command triggers the check; the test waits for the log line, then
 * checks that only ops got the notice and that a later-joining op gets it only after a delay.
 */
package dev.che1s.globalmarketplusbedrock;

import static org.junit.jupiter.api.Assertions.*;

import dev.che1s.globalmarketplusbedrock.update.GitHubReleaseClient;

import java.util.List;

import org.junit.jupiter.api.Test;

class UpdateNoticeTest {
    /**
     * A stable, non-draft release tagged v9.0.
     */
    private static final String RELEASE = "{\"tag_name\":\"v9.0\",\"draft\":false,\"prerelease\":false}";

    // A newer stable release is logged and told to online admins and to an admin who joins, after 60 ticks.
    @Test
    void newerReleaseIsLoggedAndToldToAdmins() throws Exception {
        try (TestServer s = TestServer.start("check-for-updates", true)) {
            GlobalMarketPlusBedrock plugin = GlobalMarketPlusBedrock.getInstance();
            s.releases(200, RELEASE);
            String version = plugin.getDescription().getVersion();
            String[] values = {"latest", "v9.0", "current", version, "url", GitHubReleaseClient.RELEASE_PAGE};
            String log = "[GlobalMarketPlusBedrock] INFO: " + TestServer.text("logs.update-available", values);
            String notice = TestServer.message("messages.update-available", values);
            // Alex and Notch are ops and Steve is not; Notch's update command starts the check.
            s.run("join .Steve", "join Notch", "op Notch", "join Alex", "op Alex", "Notch /globalmarketplusbedrock update");
            assertTrue(s.waitFor(() -> s.output.contains(log)), s.output.toString());
            s.run("wait 1");
            assertEquals(List.of(notice), s.messages("Alex"));
            assertTrue(s.messages("Notch").contains(notice));
            assertTrue(s.messages(".Steve").isEmpty());
            // No notice after 57 ticks and the notice one tick later fix the delay for a joining
            // op.
            s.run("join Bob", "op Bob", "wait 57");
            assertTrue(s.messages("Bob").isEmpty());
            s.run("wait 1");
            assertEquals(List.of(notice), s.messages("Bob"));
        }
    }
}
