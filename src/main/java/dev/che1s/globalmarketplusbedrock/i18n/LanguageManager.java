package dev.che1s.globalmarketplusbedrock.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Texts of one locale, read from the data folder's lang/<locale>.yml. The bundled copy is saved
 * there when missing, so server owners can edit it, and supplies any key the edited file lacks.
 */
public final class LanguageManager {
    private static final String DEFAULT_LOCALE = "zh_CN";
    // Config roots that older versions used for texts; countdown.seconds stays a setting.
    private static final String[] LEGACY_ROOTS = {"messages.", "form.", "countdown."};

    private final Path dataFolder;
    private final Function<String, InputStream> resources;
    private final Logger logger;
    // Swapped whole on load, so threads reading texts see either the old or the new language.
    private volatile YamlConfiguration texts = new YamlConfiguration();
    private volatile String locale = DEFAULT_LOCALE;

    public LanguageManager(Path dataFolder, Function<String, InputStream> resources, Logger logger) {
        this.dataFolder = dataFolder;
        this.resources = resources;
        this.logger = logger;
    }

    /**
     * A locale without a bundled file falls back to zh_CN, with a warning once that is loaded.
     */
    public void load(String requested) {
        String name = available(requested);
        byte[] bundled = bundled(name);
        Path file = languageFile(name);
        try {
            saveMissing(file, bundled);
        } catch (IOException error) {
            // The bundled texts still apply through the defaults below.
            logger.log(Level.WARNING, "Cannot save " + file, error);
        }
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(file.toFile());
        loaded.setDefaults(parse(bundled));
        texts = loaded;
        locale = name;
        if (!name.equals(requested)) {
            logger.warning(text("logs.unknown-language", "language", requested, "default", name));
        }
    }

    /**
     * Copies texts that older config.yml files kept under messages., form. and countdown. into the
     * configured locale's file. Nothing is written when there are none or they are already there.
     */
    public void importLegacy(FileConfiguration config) {
        Map<String, String> legacy = new LinkedHashMap<>();
        for (String key : config.getKeys(true)) {
            Object value = config.get(key);
            if (value instanceof String && !key.equals("countdown.seconds") && legacyRoot(key)) {
                legacy.put(key, (String) value);
            }
        }
        if (legacy.isEmpty()) {
            return;
        }
        // The same locale load() will pick, so the texts land in the file that is read.
        String name = available(config.getString("language", DEFAULT_LOCALE));
        Path file = languageFile(name);
        try {
            saveMissing(file, bundled(name));
            YamlConfiguration target = YamlConfiguration.loadConfiguration(file.toFile());
            boolean changed = false;
            for (Map.Entry<String, String> entry : legacy.entrySet()) {
                if (!entry.getValue().equals(target.getString(entry.getKey()))) {
                    target.set(entry.getKey(), entry.getValue());
                    changed = true;
                }
            }
            if (changed) {
                target.save(file.toFile());
            }
        } catch (IOException error) {
            logger.log(Level.WARNING, "Cannot import config.yml texts into " + file, error);
        }
    }

    public String locale() {
        return locale;
    }

    /**
     * The key's text with {name} replaced for each name, value pair. A missing key returns the
     * key itself.
     */
    public String text(String key, String... replacements) {
        String value = texts.getString(key);
        return value == null ? key : format(value, replacements);
    }

    /** The key's text for chat: {prefix} filled in and ampersand colour codes translated. */
    public String message(String key, String... replacements) {
        String value = texts.getString(key);
        if (value == null) {
            return key;
        }
        String prefix = texts.getString("messages.prefix", "");
        return ChatColor.translateAlternateColorCodes('&',
                format(value.replace("{prefix}", prefix), replacements));
    }

    /** Replaces {k} with v for each k, v pair, e.g. ("{n} left", "n", "3") gives "3 left". */
    public static String format(String text, String... pairs) {
        String result = text;
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            result = result.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        }
        return result;
    }

    /** Parses YAML from the reader, then closes it; a broken file throws. */
    public static YamlConfiguration read(Reader reader) throws IOException, InvalidConfigurationException {
        YamlConfiguration config = new YamlConfiguration();
        config.load(reader);
        return config;
    }

    private static boolean legacyRoot(String key) {
        for (String root : LEGACY_ROOTS) {
            if (key.startsWith(root)) {
                return true;
            }
        }
        return false;
    }

    /** The locale itself when the jar bundles it, else zh_CN. */
    private String available(String requested) {
        return bundled(requested) == null ? DEFAULT_LOCALE : requested;
    }

    private Path languageFile(String name) {
        return dataFolder.resolve("lang").resolve(name + ".yml");
    }

    /** The bundled file's bytes, or null when the jar has no file for this locale. */
    private byte[] bundled(String name) {
        try (InputStream input = resources.apply("lang/" + name + ".yml")) {
            return input == null ? null : input.readAllBytes();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private static void saveMissing(Path file, byte[] bundled) throws IOException {
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.write(file, bundled);
        }
    }

    private static YamlConfiguration parse(byte[] bundled) {
        return YamlConfiguration.loadConfiguration(
                new StringReader(new String(bundled, StandardCharsets.UTF_8)));
    }
}
