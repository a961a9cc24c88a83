/*
 * Checks GmpAccess against players on a running TestServer. The config objects from APIUtils are
 * changed in place between assertions, so each check sees the rules set just before it. REFUSAL
 * turns a refused action into its message, so tests compare the exact text the player would see.
 * The first test covers command and rule lookups, the second module switches and world checks.
 */
package dev.che1s.globalmarketplusbedrock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Function;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import studio.trc.bukkit.globalmarketplus.api.APIUtils;

class AccessRulesTest {
    /**
     * Gives null when the action passes and the MarketException message when it is refused; any
     * other exception escapes and fails the test.
     */
    private static final Function<Runnable, String> REFUSAL = action -> {
        try {
            action.run();
            return null;
        } catch (MarketException refused) {
            return refused.getMessage();
        }
    };

    // GmpAccess.command/rule: every prefix must pass, each by Default, Permission or Allowed-Groups; a missing rule denies.
    @Test
    void commandPathsNeedEveryPrefixByDefaultPermissionOrGroup() throws Exception {
        try (TestServer s = TestServer.start()) {
            s.run("join .Steve", "join Notch");
            Player steve = s.player(".Steve"), notch = s.player("Notch");
            // The live rules object, so the set calls below change what GmpAccess reads without a
            // reload.
            YamlConfiguration rules = APIUtils.getConfig("CommandPermissions.yml");
            assertTrue(GmpAccess.command(steve, "Merchandise.GUI"));
            assertFalse(GmpAccess.command(steve, "Merchandise.GUI.For-Others"));
            assertTrue(GmpAccess.command(notch, "Merchandise.GUI.For-Others"));
            assertFalse(GmpAccess.command(steve, "Merchandise.Missing"));
            // With Default off, the Merchandise prefix no longer passes for either player, so both
            // the plain and the deeper path are refused.
            rules.set("Merchandise.Default", false);
            assertFalse(GmpAccess.command(steve, "Merchandise.GUI"));
            assertFalse(GmpAccess.command(notch, "Merchandise.GUI.For-Others"));
            // Granting both nodes lets each prefix pass by permission, so the deeper path opens
            // again for .Steve.
            s.run("perm .Steve globalmarketplus.merchandise true", "perm .Steve globalmarketplus.merchandise.gui.others true");
            assertTrue(GmpAccess.command(steve, "Merchandise.GUI.For-Others"));
            // Restricting the path to a vip group refuses Notch here.
            rules.set("Mailbox.GUI.For-Others.Allowed-Groups", List.of("vip"));
            assertFalse(GmpAccess.command(notch, "Mailbox.GUI.For-Others"));
            assertFalse(GmpAccess.rule(steve, "OtherPermissions.yml", "Currencies.Gems"));
            // As operator, .Steve now passes the Currencies.Gems rule that failed just above.
            s.run("op .Steve");
            assertTrue(GmpAccess.rule(steve, "OtherPermissions.yml", "Currencies.Gems"));
            // A missing permission file is refused with the translated text followed by the file
            // name.
            assertEquals(I18n.text("errors.gmp-permission-config") + "Missing.yml", REFUSAL.apply(() -> GmpAccess.rule(steve, "Missing.yml", "Market")));
        }
    }

    // GmpAccess.require/environment: module switches before permissions, Mailbox switch ignored while GlobalMarket is on, disabled worlds and bypass.
    @Test
    void requireChecksModuleSwitchesAndEnvironmentChecksWorlds() throws Exception {
        try (TestServer s = TestServer.start()) {
            s.run("join .Steve");
            Player steve = s.player(".Steve");
            YamlConfiguration config = APIUtils.getConfig("Config.yml");
            // Runs require for .Steve through REFUSAL, so null means allowed.
            Function<String, String> require = path -> REFUSAL.apply(() -> GmpAccess.require(steve, path));
            assertNull(require.apply("Market.GUI"));
            assertEquals(I18n.text("errors.gmp-permission"), require.apply("Store.View.For-Others"));
            config.set("Module-Switches.Mailbox", false);
            // Still allowed with the Mailbox switch off.
            assertNull(require.apply("Mailbox.GUI"));
            config.set("Module-Switches.GlobalMarket", false);
            // With GlobalMarket off, all three paths fail as module-disabled, the mailbox one
            // included, and the path is passed as the failure label.
            for (String path : new String[] {"Market.GUI", "Store.View.For-Others", "Mailbox.GUI"}) assertEquals(I18n.text("errors.module-disabled"), require.apply(path), path);
            // Profile.GUI stays allowed with both switches off.
            assertNull(require.apply("Profile.GUI"));
            assertNull(REFUSAL.apply(() -> GmpAccess.environment(steve)));
            // Moving .Steve to world_disabled and running a command there opens no form and sends
            // the world-disabled text instead.
            s.run("close .Steve", "world .Steve world_disabled", ".Steve /gmp profile gui");
            assertNull(s.open(".Steve"));
            assertTrue(s.messages(".Steve").contains(TestServer.text("errors.world-disabled")));
            // The bypass permission makes the environment check pass again in the same world.
            s.run("perm .Steve globalmarketplus.bypass.disabled-worlds true");
            assertNull(REFUSAL.apply(() -> GmpAccess.environment(steve)));
        }
    }
}
