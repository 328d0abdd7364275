/*
 * Shows a player how long their timed rank has left, and on the same pass expires every stored
 * rank whose end time has passed. Each run reloads config.yml into the shared plugin.config, then
 * walks the keys under Players. For each key it compares the stored end time with the current
 * minute. For an expired entry it dispatches the configured remove command as console, clears the
 * entry and saves the file. Only running entries keyed by the sender's own name are reported back.
 */
package me.selteren.commands;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.selteren.rank;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class tself implements CommandExecutor{
    rank plugin;

    public tself(rank pl) {
        this.plugin = pl;
    }

    @EventHandler
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        // Reading the file on each run picks up edits made on disk, and the result replaces the
        // shared plugin.config field.
        plugin.config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + File.separator + "config.yml"));
        String tag = plugin.config.getString("Format.tag") + " ";
        // The check runs before the cast below, so console senders get a reply and the method
        // returns without touching config data.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.RED + "Please execute command as a Player!"));
            return true;
        }
        Player p = (Player) sender;
        //tself command:
        if(cmd.getName().equalsIgnoreCase("tself") || cmd.getName().equalsIgnoreCase("ts") && sender instanceof Player){
            // Only the bare command does anything; with any argument nothing is sent and true is
            // still returned.
            if(args.length == 0) {
                if (p.hasPermission("timedranks.self")) {
                    int found = 0;
                    if (!(plugin.config.getString("Players.") == null || plugin.config.getString("Players.").isEmpty())) {
                        for (String key : plugin.config.getConfigurationSection("Players").getKeys(true)) {
                            String value = plugin.config.getString("Players." + key);
                            // The current time is rebuilt through the same pattern as the stored
                            // time, so seconds are dropped and both dates compare at minute
                            // precision.
                            Calendar c = Calendar.getInstance();
                            int min = c.get(Calendar.MINUTE);
                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            int day = c.get(Calendar.DAY_OF_MONTH);
                            int month = c.get(Calendar.MONTH);
                            int year = c.get(Calendar.YEAR);
                            SimpleDateFormat sdf = new SimpleDateFormat("kk:mm dd-MM-yyyy");
                            Date date1 = null;
                            // A stored value is whitespace separated as rank, hour, minute, day,
                            // month, year. The month is zero-based like Calendar.MONTH, which is
                            // why both dates add 1.
                            String[] parts = value.split("\\s+");
                            try {
                                date1 = sdf.parse(hour + ":" + min + " " + day + "-" + (month + 1) + "-" + year);
                            } catch (ParseException e) {
                            }
                            Date date2 = null;
                            try {
                                // A value with fewer than six parts, or with a month that is not a
                                // number, throws here; the exception is swallowed and date2 stays
                                // null.
                                date2 = sdf.parse(parts[1] + ":" + parts[2] + " " + parts[3] + "-" + (Integer.parseInt(parts[4]) + 1) + "-" + parts[5]);
                            } catch (Exception e) {
                            }
                            // An entry that does not parse is skipped.
                            if (date2 == null) {
                                continue;
                            }
                            // Example: 1 day 2 hours 5 minutes ahead gives a diff of 93,900,000
                            // ms. That is 1565 minutes, and 1565 % 60 gives 5 minutes. It is 26
                            // hours, and 26 % 24 gives 2 hours. Dividing by a day gives 1 day.
                            long diff = date2.getTime() - date1.getTime();
                            long diffM = (diff / (60 * 1000) % 60);
                            long diffH = (diff / (60 * 60 * 1000) % 24);
                            long diffD = diff / (24 * 60 * 60 * 1000);
                            // An expired entry runs the remove command as console, is cleared and
                            // saved.
                            if (date1.after(date2)) {
                                String x = plugin.config.getString("Commands.remove");
                                // Both calls use replaceAll, so the placeholders are matched as
                                // regular expressions and the replacement text is parsed for $ and
                                // backslash.
                                x = x.replaceAll("%user%", key);
                                x = x.replaceAll("%rank%", parts[0]);
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), x);
                                //add null to the players field
                                plugin.config.set("Players." + key, null);
                                try {
                                    // The file is saved after each expired entry, so the removal
                                    // is on disk before the loop moves on.
                                    plugin.config.save(new File(plugin.getDataFolder() + File.separator + "config.yml"));
                                } catch (IOException e) {
                                    Bukkit.getConsoleSender().sendMessage("[TimedRanks]" + ChatColor.RED + " WARNING: Could not save the config file!");
                                }
                                try {
                                    // getPlayer returns null for a player who is not online; the
                                    // resulting exception is caught and no message is sent.
                                    Player offP = Bukkit.getServer().getPlayer(key);
                                    offP.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + key + "'s " + ChatColor.GREEN + parts[0] + " " + plugin.config.getString("Format.wore-off") ));
                                } catch (Exception e) {
                                }
                                // Skipping here leaves found unset, so a sender whose only rank
                                // just expired gets the norank message.
                                continue;
                            }
                            //display time left
                            if (p.getName().equals(key)) {
                                found = 1;
                                // The message is chosen by which parts are zero. Hours and minutes
                                // are shown when days are 0. Only minutes are shown when days and
                                // hours are 0.
                                if (diffD == 0 && diffH != 0) {
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + key + "'s " + ChatColor.GRAY + "rank will expire in: " + diffH + " hours " + diffM + " minutes"));
                                    continue;
                                }
                                if (diffD == 0 && diffH == 0 && diffM != 0) {
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + key + "'s " + ChatColor.GRAY + "rank will expire in: " + diffM + " minutes"));
                                    continue;
                                }
                                // All parts are 0 when under a minute remains, because the
                                // division truncates, so the message rounds this up to 1 minute.
                                if (diffM == 0 && diffD == 0 && diffH == 0) {
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + key + "'s " + ChatColor.GRAY + "rank will expire in: 1 minute"));
                                    continue;
                                }
                                // Reached only when diffD is not 0, since the three checks above
                                // cover every case with zero days.
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + key + "'s " + ChatColor.GRAY + "rank will expire in: " + diffD + " days " + diffH + " hours " + diffM + " minutes"));
                            }
                        }
                        // found stays 0 when no entry still running belongs to the sender.
                        if (found == 0) {
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.RED + p.getName() + " " + plugin.config.getString("Format.norank") ));
                        }
                    } else {
                        // Reached when the Players path yields no string, so no entry is examined
                        // or expired.
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&',tag + ChatColor.RED + p.getName() + " " + plugin.config.getString("Format.norank") ));
                    }
                }else{
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + plugin.config.getString("Format.perm") ));
                }
            }
        }
        // Returning true keeps Bukkit from printing the usage text on every path.
        return true;
    }
}
