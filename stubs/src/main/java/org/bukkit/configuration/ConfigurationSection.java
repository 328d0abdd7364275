/* Stand-in for the Bukkit API's configuration section: values and nested sections under dotted paths. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The value at path, null where nothing is; a path ending in '.' names the section itself. */
    public Object get(String path) {
        String[] keys = path.split("\\.", -1);
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1 && section != null; i++) {
            section = section.child(keys[i], false);
        }
        String last = keys[keys.length - 1];
        return section == null || last.isEmpty() ? section : section.values.get(last);
    }

    /** Sets the value at path, making the sections on the way; null removes the key alone. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1 && section != null; i++) {
            section = section.child(keys[i], value != null);
        }
        if (section == null) {
            return;
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            section.values.remove(last);
        } else if (value instanceof Map) {
            ConfigurationSection child = new ConfigurationSection();
            ((Map<?, ?>) value).forEach((key, sub) -> child.set(String.valueOf(key), sub));
            section.values.put(last, child);
        } else {
            section.values.put(last, value);
        }
    }

    /** The text of any value: a number or boolean as written, a section as a non-empty text. */
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    /** The keys of this section; deep adds the dotted paths inside its sections. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection) {
                ((ConfigurationSection) value).getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    /** The values as nested maps, as YAML writes them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value));
        return map;
    }

    @Override
    public String toString() {
        return "ConfigurationSection" + toMap();
    }

    private ConfigurationSection child(String key, boolean create) {
        Object child = values.get(key);
        if (!(child instanceof ConfigurationSection) && create) {
            child = new ConfigurationSection();
            values.put(key, child);
        }
        return child instanceof ConfigurationSection ? (ConfigurationSection) child : null;
    }
}
