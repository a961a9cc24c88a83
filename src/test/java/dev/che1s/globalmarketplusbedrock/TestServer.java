package dev.che1s.globalmarketplusbedrock;

import static org.junit.jupiter.api.Assertions.*;

import consolehost.ConsoleHost;

import dev.che1s.globalmarketplusbedrock.update.GitHubReleaseClient;
import dev.che1s.globalmarketplusbedrock.update.UpdateChecker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.floodgate.api.FloodgateApi;

import studio.trc.bukkit.globalmarketplus.StandInMarketPlugin;

/**
 * The console host's server in a temporary folder holding the market's sample world (stubs/server/plugins/GlobalMarketPlus),
 * with the stand-in plug-ins and GlobalMarketPlusBedrock enabled. Tests drive it with the host's lines.
 */
public final class TestServer implements AutoCloseable {
    final List<String> output = new CopyOnWriteArrayList<>();
    final Path folder;
    final ConsoleHost host;
    final Server server;

    /** Settings are config.yml path, value pairs; update checks and metrics are off unless a test turns them on. */
    static TestServer start(Object... settings) throws Exception {
        return new TestServer(false, settings);
    }

    static TestServer startWithPlaceholderApi(Object... settings) throws Exception {
        return new TestServer(true, settings);
    }

    private TestServer(boolean placeholderApi, Object... settings) throws Exception {
        folder = Files.createTempDirectory("gmpb-test");
        Path world = Path.of("stubs/server/plugins/GlobalMarketPlus");
        try (Stream<Path> files = Files.walk(world)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = folder.resolve("plugins/GlobalMarketPlus").resolve(world.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
        config(Stream.concat(Stream.of("check-for-updates", false, "bstats.enabled", false), Stream.of(settings)).toArray());
        host = new ConsoleHost(folder.toFile(), output::add);
        server = host.getServer();
        host.start(placeholderApi);
    }

    /** Writes the pairs over the data folder's config.yml (the bundled one when there is none yet). */
    void config(Object... settings) throws Exception {
        Path file = dataFolder().resolve("config.yml");
        YamlConfiguration config = new YamlConfiguration();
        if (Files.exists(file)) config.load(file.toFile());
        else config.load(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("config.yml"), StandardCharsets.UTF_8));
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(file.toFile());
    }

    Path dataFolder() {
        return folder.resolve("plugins/GlobalMarketPlusBedrock");
    }

    void run(String... lines) {
        for (String line : lines) host.execute(line);
    }

    Player player(String name) {
        return server.getPlayerExact(name);
    }

    Form open(String name) {
        return FloodgateApi.getInstance().getOpenForm(player(name).getUniqueId());
    }

    SimpleForm form(String name) {
        Form form = open(name);
        if (!(form instanceof SimpleForm)) fail(name + " has no simple form open but " + form);
        return (SimpleForm) form;
    }

    CustomForm custom(String name) {
        Form form = open(name);
        if (!(form instanceof CustomForm)) fail(name + " has no custom form open but " + form);
        return (CustomForm) form;
    }

    /** The open simple form's button texts without colour codes. */
    List<String> buttons(String name) {
        return form(name).buttons().stream().map(button -> ChatColor.stripColor(button.text())).toList();
    }

    /** Presses the first button whose text contains the label. */
    void click(String name, String label) {
        List<String> texts = buttons(name);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(label)) {
                run("click " + name + " " + i);
                return;
            }
        }
        fail("no button \"" + label + "\" in " + texts);
    }

    /** Chat messages and action bars the player got, without colour codes. */
    List<String> messages(String name) {
        return player(name).getMessages().stream().map(ChatColor::stripColor).toList();
    }

    /** The lines the market plug-in's stand-in received, as "<player> <line>". */
    List<String> commands() {
        return StandInMarketPlugin.getInstance().getReceived();
    }

    static String text(String key, String... replacements) {
        return ChatColor.stripColor(I18n.text(key, replacements));
    }

    /** The language's chat message of the key (prefix included), without colour codes. */
    static String message(String key, String... replacements) {
        return ChatColor.stripColor(GlobalMarketPlusBedrock.getInstance().lang().message(key, replacements));
    }

    /** Whether the player got the chat message of the key. */
    boolean said(String name, String key) {
        return messages(name).contains(message(key));
    }

    /** The open form's title without colour codes. */
    String title(String name) {
        return ChatColor.stripColor(open(name).title());
    }

    /** The open simple form's entries: the first lines of its buttons that end in " x<amount>". */
    List<String> entries(String name) {
        return buttons(name).stream().map(button -> button.split("\n")[0]).filter(line -> line.matches(".* x\\d+")).toList();
    }

    /**
     * Steps for .Steve: "/..." runs that command, "=v" submits "v|0", a number presses the button at that index,
     * a text key ("a.b") presses the button showing its text, anything else the first button containing it.
     */
    void go(String... steps) {
        for (String step : steps) {
            if (step.startsWith("/")) run(".Steve " + step);
            else if (step.startsWith("=")) run("submit .Steve " + step.substring(1) + "|0");
            else if (step.matches("\\d+")) run("click .Steve " + step);
            else click(".Steve", step.matches("[a-z-]+\\.[a-z.-]+") ? text(step) : step);
        }
    }

    /** Replaces text (which must be there) in the market stand-in's market.yml and reloads the market's data. */
    void editMarket(String from, String to) throws IOException {
        Path file = folder.resolve("plugins/GlobalMarketPlus/market.yml");
        String yml = Files.readString(file);
        assertTrue(yml.contains(from), from);
        Files.writeString(file, yml.replace(from, to));
        StandInMarketPlugin.getInstance().reloadData();
    }

    /** Ticks the server every 100 ms until the check holds, for at most 5 s; returns the check. */
    boolean waitFor(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) {
            Thread.sleep(100);
            run("wait 1");
        }
        return check.getAsBoolean();
    }

    /** Points the running update checker at a release source answering with the status and body. */
    void releases(int status, String body) throws Exception {
        Class<?> connections = Class.forName(GitHubReleaseClient.class.getName() + "$Connections");
        Constructor<GitHubReleaseClient> client = GitHubReleaseClient.class.getDeclaredConstructor(connections);
        client.setAccessible(true);
        Field field = UpdateChecker.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(GlobalMarketPlusBedrock.getInstance().updates(), client.newInstance(Proxy.newProxyInstance(connections.getClassLoader(),
                new Class<?>[]{connections}, (proxy, method, arguments) -> connection(status, -1, body))));
    }

    /** An HTTP connection that answers with the status, content length and body. */
    public static HttpURLConnection connection(int status, long length, String body) throws IOException {
        return new HttpURLConnection(new URL("https://example.invalid/")) {
            @Override public int getResponseCode() { return status; }
            @Override public long getContentLengthLong() { return length; }
            @Override public InputStream getInputStream() { return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)); }
            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
        };
    }

    @Override
    public void close() throws IOException {
        host.stop();
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(file);
        }
    }
}
