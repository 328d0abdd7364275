/*
 * Starts the plugin: registers the utilsre listener and the f and freload commands, writes the
 * default config, starts Metrics, and warns when the config version is not 3. The listener reads
 * and resets the death fields held here.
 */
package me.selteren;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class respecc extends JavaPlugin {
    public Player lastdead = null;
    /**
     * Players who already paid respects to lastdead; a new tracked death replaces this list.
     */
    public List<Player> fused = new ArrayList<Player>();
    @Override
    public void onEnable() {
        //register listener and commands
        this.getServer().getPluginManager().registerEvents(new utilsre(this), this);
        getCommand("f").setExecutor(new fcmd(this));
        getCommand("freload").setExecutor(new freloadd(this));
        //Auto Generate Configuration
        this.getConfig().options().copyDefaults(true);
        this.saveDefaultConfig();
        new Metrics(this);
        Bukkit.getLogger().info("[PayRespecc] Example Dev's Pay Respecc Plugin Initialised");
        if(!(this.getConfig().getString("version")).equalsIgnoreCase("3")){
            Bukkit.getConsoleSender().sendMessage("[PayRespecc]" + ChatColor.RED + " Old Config File Detected!");
        }
    }
    public String colorize(String message) {
        // Turns '&' codes into chat colours, so "&cHi" shows Hi in red.
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
