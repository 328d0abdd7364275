/*
 * Plugin entry point: on enable it loads config.yml, hands each of the five commands to its
 * executor, fills in missing default messages and command templates, and starts a repeating check
 * that expires timed ranks. The config object lives in a public field that the executors reload
 * and replace, and the check reads that field again on every run. Each expiry runs the remove
 * template as the console, deletes the player's entry, saves the file and tells the player if they
 * are online.
 */
package me.selteren;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.selteren.commands.tedit;
import me.selteren.commands.thelp;
import me.selteren.commands.trank;
import me.selteren.commands.treload;
import me.selteren.commands.tself;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class rank extends JavaPlugin implements Listener{

    /**
     * Shared with every executor; each one reassigns it from disk at the start of a command.
     */
    public YamlConfiguration config;

    File panelsf = new File(this.getDataFolder() + File.separator + "panels");

    public void onEnable() {
        config = YamlConfiguration.loadConfiguration(new File(this.getDataFolder() + File.separator + "config.yml"));
        Bukkit.getLogger().info("SelteRen's Timed Ranks v"+this.getDescription().getVersion()+" Enabling...");
        Bukkit.getLogger().info("SelteRen's Timed Ranks Plugin Enabled");
        // Each executor gets this plugin so it can reach the config field and the data folder.
        getCommand("trank").setExecutor(new trank(this));
        getCommand("tedit").setExecutor(new tedit(this));
        getCommand("tself").setExecutor(new tself(this));
        getCommand("thelp").setExecutor(new thelp(this));
        getCommand("treload").setExecutor(new treload(this));

        //==========Metrics!==========
        new Metrics(this);

        // The placeholders %user% and %rank% in the templates are filled at grant and removal
        // time, and & marks colour codes in the messages.
        config.addDefault("Format.tag", "&8[&dTimed Ranks&8]");
        config.addDefault("Format.wore-off","&7rank has wore off.");
        config.addDefault("Format.remove","&7rank has been removed!");
        config.addDefault("Format.norank","&cisn't assigned a rank!");
        config.addDefault("Format.perm","&cNo Permission.");
        config.addDefault("Format.alreadyrank","&cis already assigned a rank!");
        config.addDefault("Format.empty","&cSeems kind of empty in here...");
        config.addDefault("Format.list","&aPlayers with timed ranks:");
        config.addDefault("Format.help","&aType '/thelp' to view TimedRanks commands.");
        config.addDefault("Commands.add","pex user %user% group add %rank%");
        config.addDefault("Commands.remove","pex user %user% group remove %rank%");

        // copyDefaults supplies values only for keys the file lacks, so edited messages survive a
        // restart; the save writes the filled-in defaults to disk.
        config.options().copyDefaults(true);
        try {
            config.save(new File(this.getDataFolder() + File.separator + "config.yml"));
        } catch (IOException e) {
            Bukkit.getConsoleSender().sendMessage("[TimedRanks]" + ChatColor.RED + " WARNING: Could not save the config file!");
        }

        //==========Timed Checker==========
        this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                // Scheduled to run on the server thread every 600 ticks, thirty seconds at twenty
                // ticks per second, starting with no delay, so dispatched commands and config
                // writes happen on the same thread as the command executors.
                if(config.getString("Players.") != null && !config.getString("Players.").isEmpty()) {
                    for (String key : config.getConfigurationSection("Players").getKeys(true)) {
                        String string = config.getString("Players." + key);

                        Calendar c = Calendar.getInstance();
                        int min = c.get(Calendar.MINUTE);
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int month = c.get(Calendar.MONTH);
                        int year = c.get(Calendar.YEAR);

                        // This tag is fixed here, not read from Format.tag, so the expiry notice
                        // keeps it even when the configured tag changes.
                        String tag = ChatColor.DARK_GRAY + "[" + ChatColor.LIGHT_PURPLE + "Timed Ranks" + ChatColor.DARK_GRAY + "] ";
                        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm dd-MM-yyyy");
                        Date date1 = null;
                        String[] s = string.split("\\s+");
                        // The current time is built the same way a grant stores it, with the month
                        // taken from Calendar.MONTH. That month counts from zero, so both get one
                        // added before MM parses them, and the dates are compared to the minute.
                        try {date1 = sdf.parse(hour+":"+min+" "+day+"-"+(month + 1)+"-"+year);} catch (ParseException ignored) {}
                        Date date2 = null;
                        try {date2 = sdf.parse(s[1]+":"+s[2]+" "+s[3]+"-"+(Integer.parseInt(s[4]) + 1)+"-"+s[5]);} catch (Exception ignored) {}
                        // An entry that does not parse is skipped, so the ones after it still expire.
                        if(date2 == null) continue;
                        // Strict comparison: removal happens on the first run after the stored
                        // minute has ended.
                        if(date1.after(date2)) {

                            String x = config.getString("Commands.remove");
                            x = x.replaceAll("%user%",key);
                            x = x.replaceAll("%rank%",s[0]);
                            // Dispatched as the console so the template runs regardless of any
                            // player's permissions.
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), x);

                            // The entry is deleted right after the template runs, so the next run
                            // does not dispatch it again.
                            config.set("Players." + key, null);
                            try {
                                config.save(new File(getDataFolder() + File.separator + "config.yml"));
                            } catch (IOException e) {
                                Bukkit.getConsoleSender().sendMessage("[TimedRanks]" + ChatColor.RED + " WARNING: Could not save the config file!");
                            }
                            try {
                                // getPlayer returns null for offline players; the catch then skips
                                // the notice, and the entry is already gone, so they are not told
                                // later.
                                Player offP = Bukkit.getServer().getPlayer(key);
                                offP.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + key + "'s " + ChatColor.GREEN + s[0] + " " + config.getString("Format.wore-off")));
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }
        },0L,600L);
    }

    public void onDisable() {
        Bukkit.getLogger().info("SelteRen's Timed Ranks has been Disabled!");
    }

}
