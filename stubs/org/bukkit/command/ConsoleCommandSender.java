// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.command;

import java.util.List;

/** The server console (Server.getConsoleSender()). */
public interface ConsoleCommandSender extends CommandSender {
    /** EXTRA: every message the console received, in order. */
    List<String> getMessages();
}
