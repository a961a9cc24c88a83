// Stand-in for the Bukkit configuration API (no registry serves it): only the members this project calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A tree of values addressed by '.'-separated paths. */
public interface ConfigurationSection {

    /** This section's own keys in order, or with deep = true every path below it. */
    Set<String> getKeys(boolean deep);

    /** True when the path has a value here or in the defaults. */
    boolean contains(String path);

    /** True when the path has a value here (defaults ignored). */
    boolean isSet(String path);

    /** The value, falling back to the defaults; null when neither has it. */
    Object get(String path);

    /** The value, or def when this configuration lacks the path. */
    Object get(String path, Object def);

    /** Sets the value, creating sections on the way; null removes, a Map becomes a section. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    /** The list's scalar elements as strings; an empty list when missing. */
    List<String> getStringList(String path);

    List<?> getList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    boolean isList(String path);

    /** The last key of this section's path ("" for the root). */
    String getName();

    /** This section's full path from the root ("" for the root). */
    String getCurrentPath();
}
