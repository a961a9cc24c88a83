// Stand-in for the Bukkit configuration API (no registry serves it): only the members this project calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration kept as YAML (SnakeYAML does the parsing and writing). */
public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOGGER = Logger.getLogger("Minecraft");

    @Override
    public String saveToString() {
        Map<String, Object> data = toMap(this);
        if (data.isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options).dump(data);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml().load(contents);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(ex);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        for (String key : new ArrayList<>(getKeys(false))) {
            set(key, null);
        }
        if (data != null) {
            // Non-string keys (numbers, booleans) become their text; nested maps become sections.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /** Loads the file; a missing file gives an empty config, a bad one is logged and gives an empty config. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // Like Bukkit: a missing file is simply an empty configuration.
        } catch (IOException | InvalidConfigurationException ex) {
            LOGGER.log(Level.WARNING, "Cannot load " + file, ex);
        }
        return config;
    }

    /** Loads the reader; a bad document is logged and gives an empty config. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            LOGGER.log(Level.WARNING, "Cannot load configuration from stream", ex);
        }
        return config;
    }

    /** The section as plain nested maps for dumping. */
    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
        }
        return map;
    }
}
