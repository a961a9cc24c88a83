/*
 * Covers join and quit: the main menu opens on join after a delay, only for the dot-prefixed
 * Bedrock player, and a player's listing countdown is cleaned up when that player leaves.
 */
package dev.che1s.globalmarketplusbedrock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;
import org.junit.jupiter.api.Test;

class JoinQuitTest {
    // auto-open-on-join opens the main menu for a Bedrock player after auto-open-delay, never for a Java player.
    @Test
    void joinOpensTheMainMenuAfterTheDelayForBedrockPlayersOnly() throws Exception {
        try (TestServer s = TestServer.start("auto-open-on-join", true, "auto-open-delay", 1)) {
            // No form is open after 17 wait steps, and one more step opens it. The other player
            // still has neither a form nor any message after 40 more.
            s.run("join .Steve", "join Alex", "wait 17");
            assertNull(s.open(".Steve"));
            s.run("wait 1");
            assertTrue(s.form(".Steve").title().contains(TestServer.text("form.main.title")));
            s.run("wait 40");
            assertNull(s.open("Alex"));
            assertTrue(s.messages("Alex").isEmpty());
        }
    }

    // Quitting drops the player's listing countdown boss bar, and no form opens later.
    @Test
    void quitDropsTheListingCountdown() throws Exception {
        try (TestServer s = TestServer.start()) {
            s.run("join .Steve", "hold .Steve DIAMOND 3");
            s.go("/globalmarketplusbedrock", "form.main.button-list-item", "form.listing.button-sell");
            Player steve = s.player(".Steve");
            List<BossBar> bars = s.server.getBossBars();
            // The countdown created one boss bar, shown only to the listing player.
            assertEquals(1, bars.size());
            assertEquals(List.of(steve), bars.get(0).getPlayers());
            int received = steve.getMessages().size();
            s.run("quit .Steve");
            // After quit the bar has no players, and 220 further steps bring no form and no new
            // message, so the countdown does not finish for a player who has left.
            assertTrue(bars.get(0).getPlayers().isEmpty());
            s.run("wait 220");
            assertNull(FloodgateApi.getInstance().getOpenForm(steve.getUniqueId()));
            assertEquals(received, steve.getMessages().size());
        }
    }
}
