package me.selteren;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class respecc  extends JavaPlugin {

    public Player lastdead = null;

    /**
     * Players who have already paid respects for lastdead; replaced with an empty list on each
     * tracked death.
     */
    public List<Player> fused = new ArrayList<>();

    @Override
    public void onEnable(){

        getServer().getPluginManager().registerEvents(new utilsre(this), this);

        getCommand("f").setExecutor(new fcmd(this));
        getCommand("freload").setExecutor(new freloadd(this));

        this.getConfig().options().copyDefaults(true);
        // Writes config.yml only when none exists yet.
        this.saveDefaultConfig();

        new Metrics(this);

        Bukkit.getLogger().info("[PayRespecc] ExampleDev's Pay Respecc Plugin Initialised");
    }

    public String colorize(String message) { return ChatColor.translateAlternateColorCodes('&', message); }
}
