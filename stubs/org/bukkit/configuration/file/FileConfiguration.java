// Stand-in for the Bukkit configuration API (no registry serves it): only the members this project calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/** A root section that is read from and written to text. */
public abstract class FileConfiguration extends MemorySection {

    /** Sets where get(path) and the typed getters look when this configuration lacks a path. */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public abstract String saveToString();

    /** Replaces the contents with the parsed text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    /** Writes saveToString() as UTF-8, creating missing parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** Reads the UTF-8 file (FileNotFoundException when missing). */
    public void load(File file) throws IOException, InvalidConfigurationException {
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    /** Reads the whole reader, closes it, then loads the text. */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        try (Reader in = reader) {
            in.transferTo(text);
        }
        loadFromString(text.toString());
    }
}
