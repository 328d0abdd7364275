/* Stand-in for the Bukkit API's plugin description: what a plugin.yml names. */
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
    private final YamlConfiguration yml;

    /**
     * Nothing is checked here, while Bukkit's description rejects a plugin.yml that lacks a name,
     * version or main.
     */
    public PluginDescriptionFile(YamlConfiguration yml) {
        this.yml = yml;
    }

    public String getName() {
        return yml.getString("name");
    }

    public String getVersion() {
        return yml.getString("version");
    }

    public String getMain() {
        return yml.getString("main");
    }

    /** Each command's name with its aliases. */
    public Map<String, List<String>> getCommands() {
        Map<String, List<String>> commands = new LinkedHashMap<>();
        ConfigurationSection section = yml.getConfigurationSection("commands");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                Object aliases = section.get(name + ".aliases");
                commands.put(name, aliases instanceof List ? ((List<?>) aliases).stream().map(String::valueOf).toList() : List.of());
            }
        }
        return commands;
    }
}
