// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.command;

import java.util.List;

/** A command with its name. */
public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Runs the command; the result says whether it was used correctly. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** Completions for the last argument; never null. */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
