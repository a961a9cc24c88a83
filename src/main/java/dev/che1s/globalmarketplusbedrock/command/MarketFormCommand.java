/*
 * Handles the plugin's own command. With no arguments a player is sent to the main form and any
 * other sender gets the usage text. Exactly one argument, reload or update in any case, runs an
 * admin action after a permission check, and anything else prints usage. Tab completion offers the
 * subcommands to admins for the first argument only. Replies go through the language manager's
 * message, so every key gets the prefix and colour codes.
 */
package dev.che1s.globalmarketplusbedrock.command;

import dev.che1s.globalmarketplusbedrock.FormManager;
import dev.che1s.globalmarketplusbedrock.GlobalMarketPlusBedrock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /globalmarketplusbedrock: without arguments opens the main form; "reload" and "update" are for
 * admins.
 */
public final class MarketFormCommand implements CommandExecutor, TabCompleter {

    private static final String ADMIN = "globalmarketplusbedrock.admin";
    /**
     * Only tab completion reads this array; onCommand checks the two names itself, so a new
     * subcommand must be added in both places.
     */
    private static final String[] SUBCOMMANDS = {"reload", "update"};

    private final GlobalMarketPlusBedrock plugin;
    private final FormManager formManager;

    public MarketFormCommand(GlobalMarketPlusBedrock plugin, FormManager formManager) {
        this.plugin = plugin;
        this.formManager = formManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // openMainForm itself refuses players without the use permission or not on Bedrock.
            if (sender instanceof Player) {
                formManager.openMainForm((Player) sender);
            } else {
                send(sender, "messages.usage");
            }
            return true;
        }
        String sub = args[0];
        // && binds tighter than ||, so this reads as "extra arguments, or a name that is neither".
        // Usage is checked before permission, so a non-admin typing an unknown name sees usage,
        // not no-permission.
        if (args.length > 1 || !sub.equalsIgnoreCase("reload") && !sub.equalsIgnoreCase("update")) {
            send(sender, "messages.usage");
            return true;
        }
        if (!sender.hasPermission(ADMIN)) {
            send(sender, "messages.no-permission");
            return true;
        }
        // reloadSettings reports success as a boolean, which picks the message key.
        if (sub.equalsIgnoreCase("reload")) {
            send(sender, plugin.reloadSettings() ? "messages.reload-success" : "messages.reload-failed");
        } else {
            // The update checker answers the sender by itself.
            plugin.updates().request(sender);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list, rather than null, keeps the server from falling back to its own
        // completion.
        if (args.length != 1 || !sender.hasPermission(ADMIN)) {
            return Collections.emptyList();
        }
        // Lowercased because the subcommands are lowercase, so "R" still completes to reload; an
        // empty argument matches both.
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String sub : SUBCOMMANDS) {
            if (sub.startsWith(typed)) {
                matches.add(sub);
            }
        }
        return matches;
    }

    private void send(CommandSender sender, String key) {
        sender.sendMessage(plugin.lang().message(key));
    }
}
