// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command declared by a plug-in, run by its executor and completed by its tab completer. */
public class PluginCommand extends Command implements PluginIdentifiableCommand {
    private final Plugin owner;
    private volatile CommandExecutor executor;
    private volatile TabCompleter completer;

    /** EXTRA: made by Server.registerCommand. */
    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    /** False without an executor; a disabled owner only gets the sender a message. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner.getName()
                    + " - plugin is disabled.");
            return true;
        }
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    /** The tab completer's answer; empty without one or when it answers null. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return result == null ? new ArrayList<>() : result;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public Plugin getPlugin() {
        return owner;
    }
}
