/*
 * Catches chat commands from Bedrock players with the use permission, and replaces the ones that
 * belong to GlobalMarketPlus and map to a GmpRoute with the matching form. It runs at HIGHEST
 * priority, ignores events already cancelled, and can be switched off with bridge-gmp-commands.
 */
package dev.che1s.globalmarketplusbedrock;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import studio.trc.bukkit.globalmarketplus.api.APIUtils;

final class GmpCommandBridge implements Listener {
    private final FormManager manager;
    GmpCommandBridge(FormManager manager) { this.manager = manager; }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void command(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!manager.ui.plugin.getConfig().getBoolean("bridge-gmp-commands", true)
                || !player.hasPermission("globalmarketplusbedrock.use")
                || !BedrockUtil.isBedrock(player)) {
            return;
        }
        try {
            // Drops the leading slash; the root is the text before the first whitespace.
            String command = event.getMessage().substring(1);
            String root = command.split("\\s+", 2)[0];
            PluginCommand pluginCommand = Bukkit.getPluginCommand(root);
            // Only commands owned by the plugin named GlobalMarketPlus are bridged; anything else
            // runs as typed.
            if (!(pluginCommand instanceof PluginIdentifiableCommand)
                    || !((PluginIdentifiableCommand) pluginCommand).getPlugin()
                    .getName().equals("GlobalMarketPlus")) {
                return;
            }
            // The suffix keeps its leading whitespace and arguments, so it can be appended to the
            // rewritten root.
            String suffix = command.substring(root.length());
            // A namespaced root such as "globalmarketplus:gmp" is reduced to "gmp".
            String plainRoot = root.contains(":")
                    ? root.substring(root.indexOf(':') + 1) : root;
            if (plainRoot.equalsIgnoreCase("gmp")
                    || plainRoot.equalsIgnoreCase("globalmarket")
                    || plainRoot.equalsIgnoreCase("globalmarketplus")) {
                command = "gmp" + suffix;
            } else {
                // Other roots must appear under Aliases in Alias.yml; the mapped text replaces the
                // root, and an unmapped or unloaded alias leaves the command alone.
                YamlConfiguration aliases = APIUtils.getConfig("Alias.yml");
                String mapped = aliases == null ? null : aliases.getString(
                        "Aliases." + plainRoot);
                if (mapped == null) {
                    return;
                }
                command = mapped + suffix;
            }
            // A null route means no form matches, so the original command runs.
            GmpRoute route = GmpRoute.parse(command);
            if (route == null) {
                return;
            }
            if ((route.kind == GmpRoute.Kind.PROFILE
                    || route.kind == GmpRoute.Kind.CATEGORIES)
                    && route.target != null
                    && !route.target.equalsIgnoreCase(player.getName())) {
                // Views of other players are left to the original command.
                return;
            }
            // Cancelled only once a route is known. The form opens in a scheduled task through
            // safe, which repeats the access checks and reports failures.
            event.setCancelled(true);
            Scheduler.runTask(player, () -> manager.ui.safe(player, () ->
                    manager.route(player, route)));
        } catch (RuntimeException | LinkageError error) {
            // An error before the cancel leaves the event untouched, so the original command still
            // runs.
            RateLimitedLog.failure(I18n.text("logs.bridge-failed"),
                    error);
        }
    }
}
