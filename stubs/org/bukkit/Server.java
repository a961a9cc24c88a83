// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A small server in one process (stand-in: a concrete class where Bukkit has an interface): players,
 * plug-ins, commands, permissions, events and a tick-driven scheduler. Everything players receive and
 * every log line goes through print.
 */
public class Server {
    private final File folder;
    private final Consumer<String> out;
    private final Logger logger;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final Console console = new Console();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    /** Lower-case label, alias or "plugin:label" → command. */
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    /** Lower-case permission node → plugin.yml default. */
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<BossBar> bossBars = new CopyOnWriteArrayList<>();
    private final AtomicLong currentTick = new AtomicLong();

    /** EXTRA: a server in the given folder (plug-in data goes to <folder>/plugins/<name>/) printing to out. */
    public Server(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        logger = createLogger("server");
    }

    /** EXTRA */
    public File getFolder() {
        return folder;
    }

    /** EXTRA: the single output sink. */
    public synchronized void print(String line) {
        out.accept(line);
    }

    /** The server's own log, printed as "[server] <LEVEL>: <message>". */
    public Logger getLogger() {
        return logger;
    }

    /**
     * EXTRA: a logger printing "[<name>] <LEVEL>: <message>" (and the stack trace of a throwable) through
     * print, without parent handlers.
     */
    public Logger createLogger(String name) {
        Logger created = Logger.getAnonymousLogger();
        created.setUseParentHandlers(false);
        created.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                String line = "[" + name + "] " + record.getLevel().getName() + ": " + record.getMessage();
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line += "\n" + trace.toString().stripTrailing();
                }
                print(line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return created;
    }

    // Players

    /** EXTRA: brings a player online (the one already online under that name stays) and fires PlayerJoinEvent. */
    public Player join(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        Player player = new Player(this, name);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** EXTRA: fires PlayerQuitEvent, then takes the player offline. */
    public void quit(Player player) {
        if (player.isOnline()) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(player);
        }
    }

    /** EXTRA: the online player with that name (any letter case), or null. */
    public Player getPlayerExact(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** EXTRA: the online player with that UUID, or null. */
    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** A snapshot of the online players, in join order. */
    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    /**
     * EXTRA: a player typing a chat line. "/label args" fires PlayerCommandPreprocessEvent and, unless it is
     * cancelled, runs the event's message; other text goes to everyone as "<name> text".
     */
    public void chat(Player player, String message) {
        if (!message.startsWith("/")) {
            for (Player receiver : players) {
                receiver.sendMessage("<" + player.getName() + "> " + message);
            }
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        if (!dispatchCommand(player, event.getMessage().substring(1))) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    // Commands

    /**
     * Runs a command line (without '/') for the sender; false when the label is unknown. A command that
     * throws is logged and the sender told.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable error) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), error);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /**
     * EXTRA: tab completion of a typed line (a leading '/' is ignored). Without whitespace it completes
     * command labels; otherwise the command's tab completer gets the arguments, the last one possibly empty.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String text = line.startsWith("/") ? line.substring(1) : line;
        String[] parts = text.stripLeading().split("\\s+", -1);
        if (parts.length == 1) {
            List<String> labels = new ArrayList<>();
            for (String label : commands.keySet()) {
                if (label.startsWith(parts[0].toLowerCase(Locale.ROOT))) {
                    labels.add(label);
                }
            }
            labels.sort(null);
            return labels;
        }
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            return new ArrayList<>();
        }
        try {
            return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable error) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + line,
                    error);
            return new ArrayList<>();
        }
    }

    /**
     * EXTRA: registers a plug-in command under its label, its aliases and "<owner>:<label or alias>" (owner
     * name in lower case). A name another plug-in already holds stays with that plug-in; the same owner
     * registering a name again replaces its command.
     */
    public PluginCommand registerCommand(Plugin owner, String label, List<String> aliases) {
        PluginCommand command = new PluginCommand(label, owner);
        String prefix = owner.getName().toLowerCase(Locale.ROOT) + ":";
        List<String> names = new ArrayList<>(aliases);
        names.add(0, label);
        for (String name : names) {
            for (String key : List.of(name.toLowerCase(Locale.ROOT), prefix + name.toLowerCase(Locale.ROOT))) {
                commands.merge(key, command, (held, added) -> held.getPlugin() == owner ? added : held);
            }
        }
        return command;
    }

    /** The command registered under that label, alias or "plugin:label" (any letter case), or null. */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    // Permissions

    /**
     * EXTRA (used by Player.hasPermission): the plugin.yml default of a declared node ("true", "false",
     * "op", "not op"); an undeclared node is held by ops only.
     */
    public boolean hasDefaultPermission(String node, boolean op) {
        String value = permissionDefaults.getOrDefault(node.toLowerCase(Locale.ROOT), "op");
        switch (value.toLowerCase(Locale.ROOT)) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
            case "notop":
            case "!op":
                return !op;
            default:
                return op;
        }
    }

    // Plug-ins

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** EXTRA: reads a plugin.yml, makes its main class on the loader and enables it as enablePlugin does. */
    public JavaPlugin loadPlugin(InputStream pluginYml, ClassLoader loader) {
        PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException error) {
            throw new IllegalArgumentException("Cannot load " + description.getFullName(), error);
        }
        enablePlugin(plugin, description);
        return plugin;
    }

    /**
     * EXTRA: gives the plug-in its description, data folder and logger, registers its commands and
     * permission defaults, then enables it (an onEnable that throws is logged and the plug-in disabled).
     */
    public void enablePlugin(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description);
        description.getCommands().forEach((label, values) -> {
            Object aliases = values.get("aliases");
            List<String> names = new ArrayList<>();
            if (aliases instanceof List) {
                ((List<?>) aliases).forEach(alias -> names.add(String.valueOf(alias)));
            } else if (aliases != null) {
                names.add(String.valueOf(aliases));
            }
            registerCommand(plugin, label, names);
        });
        description.getPermissionDefaults().forEach((node, value) ->
                permissionDefaults.put(node.toLowerCase(Locale.ROOT), value));
        pluginManager.enablePlugin(plugin);
    }

    /** EXTRA: disables every plug-in, the last enabled first (onDisable, tasks cancelled, listeners dropped). */
    public void disablePlugins() {
        pluginManager.disablePlugins();
    }

    // Scheduler

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** EXTRA: advances the tick, then runs on the calling thread every task due by it. */
    public void tick() {
        scheduler.runDueTasks(currentTick.incrementAndGet());
    }

    /** EXTRA: the number of ticks run so far. */
    public long getCurrentTick() {
        return currentTick.get();
    }

    // Boss bars

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(this, title);
        bossBars.add(bar);
        return bar;
    }

    /** EXTRA: every boss bar created, in order. */
    public List<BossBar> getBossBars() {
        return List.copyOf(bossBars);
    }

    // Server facts (bStats reads them)

    public boolean getOnlineMode() {
        return false;
    }

    public String getName() {
        return "StandIn";
    }

    public String getVersion() {
        return "standin (MC: 1.21.4)";
    }

    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    /** The console: op, holds every permission, prints "[console] <text>" and records what it gets. */
    private final class Console implements ConsoleCommandSender {
        private final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            print("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public List<String> getMessages() {
            return messages;
        }
    }
}
