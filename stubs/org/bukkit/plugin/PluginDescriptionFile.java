// Stand-in for the Bukkit server API (no registry serves it): only the members this project calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The parts of plugin.yml the server uses: name, version, main, commands and permission defaults. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    /** Reads a plugin.yml. A declared permission without "default" defaults to "op". */
    public PluginDescriptionFile(InputStream pluginYml) {
        Map<?, ?> yaml = new Yaml().load(pluginYml);
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        if (yaml.get("commands") instanceof Map) {
            ((Map<?, ?>) yaml.get("commands")).forEach((label, spec) -> {
                Map<String, Object> values = new LinkedHashMap<>();
                if (spec instanceof Map) {
                    ((Map<?, ?>) spec).forEach((key, value) -> values.put(String.valueOf(key), value));
                }
                commands.put(String.valueOf(label), values);
            });
        }
        if (yaml.get("permissions") instanceof Map) {
            ((Map<?, ?>) yaml.get("permissions")).forEach((node, spec) -> {
                Object value = spec instanceof Map ? ((Map<?, ?>) spec).get("default") : null;
                permissionDefaults.put(String.valueOf(node), value == null ? "op" : String.valueOf(value));
            });
        }
    }

    /** For a plug-in made in code: no commands, no permissions. */
    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    /** Command label → its plugin.yml entries (aliases, usage, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    /** Permission node → its default: "true", "false", "op" or "not op". */
    public Map<String, String> getPermissionDefaults() {
        return Collections.unmodifiableMap(permissionDefaults);
    }
}
