// Stand-in host: runs the plug-in with the stand-in server and plug-ins, driven by text lines.
package consolehost;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.FloodgateStandIn;
import org.geysermc.floodgate.api.FloodgateApi;

import studio.trc.bukkit.globalmarketplus.StandInMarketPlugin;

/**
 * A console for the stand-in server. Each line is echoed as "> line", then run as one action followed
 * by one server tick. Players whose name starts with "." are Bedrock players.
 */
public class ConsoleHost {
    private static final String USAGE = "usage: join <name>; quit <name>; <name> /<command>; console <command>;"
            + " click <name> <id>; submit <name> <v1>|<v2>|...; close <name>; tab <name|console> <line>;"
            + " hold <name> <MATERIAL> [amount]; slot <name> <n>; op <name>; deop <name>;"
            + " perm <name> <node> [true|false]; world <name> <world>; wait <ticks>; stop";
    private static final String STANDIN_VERSION = "1.0.0-standin";
    /** "tab <who> <line>", keeping the line's trailing spaces (they start a new argument). */
    private static final Pattern TAB = Pattern.compile("\\s*tab\\s+(\\S+)\\s(.*)");

    private final Server server;
    private final Consumer<String> out;

    public ConsoleHost(File folder, Consumer<String> out) {
        this.out = out;
        server = new Server(folder, out);
    }

    public Server getServer() {
        return server;
    }

    /** Makes this the current server and enables the stand-in plug-ins, then the plug-in from plugin.yml. */
    public void start(boolean placeholderApi) {
        Bukkit.setServer(server);
        enable(new StandInMarketPlugin(), "GlobalMarketPlus");
        enable(new FloodgateStandIn(), "floodgate");
        if (placeholderApi) {
            enable(new PlaceholderAPIPlugin(), "PlaceholderAPI");
        }
        // Under mvn exec:java the project classes are on this class loader, not on the system one.
        ClassLoader loader = ConsoleHost.class.getClassLoader();
        try (InputStream pluginYml = loader.getResourceAsStream("plugin.yml")) {
            if (pluginYml == null) {
                throw new IllegalStateException("plugin.yml is not on the class path");
            }
            server.loadPlugin(pluginYml, loader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void enable(JavaPlugin plugin, String name) {
        server.enablePlugin(plugin, new PluginDescriptionFile(name, STANDIN_VERSION, plugin.getClass().getName()));
    }

    /** Runs one line: one action, then one server tick ("wait N" ticks N times; "stop" disables all). */
    public void execute(String line) {
        out.accept("> " + line);
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "wait":
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        server.tick();
                    }
                    return;
                case "stop":
                    stop();
                    return;
                default:
                    act(line, words);
            }
        } catch (UnknownPlayer e) {
            out.accept("unknown player " + e.getMessage() + " (join it first); " + USAGE);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.accept("bad line (" + e + "); " + USAGE);
        }
        server.tick();
    }

    private void act(String line, String[] words) {
        switch (words[0]) {
            case "":
                break;
            case "join":
                server.join(words[1]);
                break;
            case "quit":
                server.quit(player(words[1]));
                break;
            case "console":
                String command = line.trim().substring("console".length()).trim();
                command = command.startsWith("/") ? command.substring(1) : command;
                if (!server.dispatchCommand(server.getConsoleSender(), command)) {
                    server.getConsoleSender().sendMessage("Unknown command. Type \"/help\" for help.");
                }
                break;
            case "click":
                answered(words[1], FloodgateApi.getInstance().click(player(words[1]).getUniqueId(),
                        Integer.parseInt(words[2])));
                break;
            case "submit":
                String[] parts = line.trim().split("\\s+", 3);
                List<String> values = parts.length < 3 ? List.of() : Arrays.asList(parts[2].split("\\|", -1));
                answered(words[1], FloodgateApi.getInstance().submit(player(words[1]).getUniqueId(), values));
                break;
            case "close":
                answered(words[1], FloodgateApi.getInstance().close(player(words[1]).getUniqueId()));
                break;
            case "tab":
                Matcher tab = TAB.matcher(line);
                if (!tab.matches()) {
                    throw new IllegalArgumentException("tab needs a sender and a line");
                }
                CommandSender sender = tab.group(1).equals("console") ? server.getConsoleSender() : player(tab.group(1));
                out.accept("[" + sender.getName() + "] tab: " + server.tabComplete(sender, tab.group(2)));
                break;
            case "hold":
                int amount = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                player(words[1]).getInventory().setItemInMainHand(
                        new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)), amount));
                break;
            case "slot":
                player(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
                break;
            case "op":
                player(words[1]).setOp(true);
                break;
            case "deop":
                player(words[1]).setOp(false);
                break;
            case "perm":
                player(words[1]).setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
                break;
            case "world":
                // Bukkit's World is an interface that the server supplies; here a world is
                // constructed from its name alone.
                player(words[1]).setWorld(new World(words[2]));
                break;
            default:
                // "<name> /<command>" (or plain chat).
                String[] chat = line.trim().split("\\s+", 2);
                server.chat(player(chat[0]), chat[1]);
        }
    }

    private void answered(String name, boolean answered) {
        if (!answered) {
            out.accept("[" + name + "] has no open form");
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new UnknownPlayer(name);
        }
        return player;
    }

    /** Disables every plug-in. */
    public void stop() {
        server.disablePlugins();
    }

    /**
     * Args: [folder] (default stubs/server) and --no-papi. Reads stdin lines; ticks 20 times a second and
     * runs the lines read so far; stops at the end of input or at "stop".
     */
    public static void main(String[] args) throws InterruptedException {
        PrintStream stdout = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        String folder = Arrays.stream(args).filter(arg -> !arg.startsWith("--")).findFirst().orElse("stubs/server");
        ConsoleHost host = new ConsoleHost(new File(folder), line -> {
            stdout.println(line);
            stdout.flush();
        });
        host.start(!Arrays.asList(args).contains("--no-papi"));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean ended = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                stdout.println("input failed: " + e);
            }
            ended.set(true);
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();

        loop:
        while (true) {
            Thread.sleep(50);
            host.getServer().tick();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                host.execute(line);
                if (line.trim().equals("stop")) {
                    break loop;
                }
            }
            if (ended.get() && lines.isEmpty()) {
                break;
            }
        }
        host.stop();
        System.exit(0);
    }

    /** A line named a player who is not online. */
    private static final class UnknownPlayer extends RuntimeException {
        UnknownPlayer(String name) {
            super(name);
        }
    }
}
