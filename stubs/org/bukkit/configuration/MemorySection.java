// Stand-in for the Bukkit configuration API (no registry serves it): only the members this project calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section kept in memory: keys in insertion order, nested sections for dotted paths. */
public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String name;
    private final String path;
    /** Read on the root only: where get(path) looks when this tree lacks the path. */
    protected ConfigurationSection defaults;

    /** Creates a root section. */
    protected MemorySection() {
        root = this;
        name = "";
        path = "";
    }

    private MemorySection(MemorySection parent, String name) {
        root = parent.root;
        this.name = name;
        path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (String sub : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        // An empty path finds nothing here and gives def, unlike Bukkit, which returns this
        // section itself for "".
        if (dot < 0) {
            return map.containsKey(path) ? map.get(path) : def;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection
                ? ((ConfigurationSection) child).get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                child = createSection(key);
            }
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            ConfigurationSection section = createSection(path);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                section.set(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof ConfigurationSection)) {
                child = createSection(key);
            }
            return ((ConfigurationSection) child).createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public String getString(String path) {
        return getString(path, scalar(getDefault(path)));
    }

    @Override
    public String getString(String path, String def) {
        String value = scalar(get(path, null));
        return value != null ? value : def;
    }

    @Override
    public int getInt(String path) {
        Number def = number(getDefault(path));
        return getInt(path, def == null ? 0 : def.intValue());
    }

    @Override
    public int getInt(String path, int def) {
        Number value = number(get(path, null));
        return value == null ? def : value.intValue();
    }

    @Override
    public long getLong(String path) {
        Number def = number(getDefault(path));
        return getLong(path, def == null ? 0L : def.longValue());
    }

    @Override
    public long getLong(String path, long def) {
        Number value = number(get(path, null));
        return value == null ? def : value.longValue();
    }

    @Override
    public double getDouble(String path) {
        Number def = number(getDefault(path));
        return getDouble(path, def == null ? 0D : def.doubleValue());
    }

    @Override
    public double getDouble(String path, double def) {
        Number value = number(get(path, null));
        return value == null ? def : value.doubleValue();
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean && (Boolean) def);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, null);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object element : list) {
                if (element instanceof String || element instanceof Number
                        || element instanceof Boolean || element instanceof Character) {
                    result.add(String.valueOf(element));
                }
            }
        }
        return result;
    }

    @Override
    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCurrentPath() {
        return path;
    }

    /** The defaults' value at this section's path plus the given one, or null. */
    private Object getDefault(String path) {
        ConfigurationSection defaults = root.defaults;
        if (defaults == null) {
            return null;
        }
        return defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
    }

    /** A scalar as text; null for nothing, a section or a list. */
    private static String scalar(Object value) {
        // Sections and lists count as missing here, so getString falls back to def, unlike Bukkit,
        // which returns their toString().
        return value == null || value instanceof ConfigurationSection || value instanceof List
                ? null : String.valueOf(value);
    }

    /** A number, or a numeric string parsed; else null. */
    private static Number number(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        // Numeric strings are parsed here, unlike Bukkit, whose getInt, getLong and getDouble give
        // the default for a String value.
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException notWhole) {
                try {
                    return Double.parseDouble(text);
                } catch (NumberFormatException notNumber) {
                    return null;
                }
            }
        }
        return null;
    }
}
