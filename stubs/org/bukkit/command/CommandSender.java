// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.command;

/** Anyone who can run commands: a player or the console. */
public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
