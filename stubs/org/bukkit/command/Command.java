// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.command;

import java.util.List;

/** A command with its name and aliases. */
public abstract class Command {
    private final String name;
    private final List<String> aliases;

    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = List.copyOf(aliases);
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    /** Runs the command; the result says whether it was used correctly. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** Completions for the last argument; never null. */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
