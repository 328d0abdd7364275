/*
 * Grants, removes, lists and reports timed ranks. Each rank is stored as one string under
 * Players.<name> in config.yml and applied by running the configured add or remove template as the
 * console. The argument count picks the action: one word lists entries or reports a player's time
 * left, two words starting with remove revoke a rank, four words grant one, and zero or three get
 * the help line. Granting computes an expiry from the current time. Reporting repeats the plugin's
 * timed expiry pass, removing any overdue entry before it answers. The config is reloaded from
 * disk at the start of every call and saved after each change.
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

public class trank implements CommandExecutor{
    rank plugin;

    public trank(rank pl) {
        this.plugin = pl;
    }

    @EventHandler
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Reloaded into the plugin's shared field, which the scheduled expiry check also reads, so
        // both work on the same entries.
        this.plugin.config = YamlConfiguration.loadConfiguration(new File(this.plugin.getDataFolder() + File.separator + "config.yml"));
        String tag = this.plugin.config.getString("Format.tag") + " ";
        // Unlike the other executors, this matches the registered command name, so every alias of
        // trank reaches this code.
        if (cmd.getName().equalsIgnoreCase("trank")) {
            // Counts up to three share one permission check; four is handled further down, and
            // five or more get no reply.
            if (args.length <= 3) {
                if (sender.hasPermission("timedranks.admin")) {
                    if (args.length == 2) {
                        // A two-word call not starting with remove does nothing.
                        if (args[0].equals("remove")) {
                            int foundp = 0;
                            String k = "";
                            String[] s = new String[0];
                            if (this.plugin.config.getString("Players.") != null && !this.plugin.config.getString("Players.").isEmpty()) {
                                // Each key is a player name as stored by the grant path, so the
                                // match with args[1] is exact and case-sensitive.
                                for (String key : this.plugin.config.getConfigurationSection("Players").getKeys(true)) {
                                    if (key.equals(args[1])) {
                                        foundp = 1;
                                        k = key;
                                        String string = this.plugin.config.getString("Players." + key);
                                        // Fields are "<rank> <hour> <min> <day> <month> <year>",
                                        // so s[0] is the rank name put into the template.
                                        s = string.split("\\s+");
                                    }
                                }
                            }
                            if (foundp == 1) {
                                String x = this.plugin.config.getString("Commands.remove");
                                // Every occurrence is replaced; example: the template "group
                                // remove %user% %rank%" for Steve holding vip becomes "group
                                // remove Steve vip".
                                x = x.replaceAll("%user%",k);
                                x = x.replaceAll("%rank%",s[0]);
                                // Run as the console so the template does not depend on the
                                // sender's own permissions.
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), x);
                                // Setting null deletes the key, so the player drops out of list
                                // and report output.
                                this.plugin.config.set("Players." + k, null);
                                try {
                                    this.plugin.config.save(new File(this.plugin.getDataFolder() + File.separator + "config.yml"));
                                } catch (IOException e) {
                                    Bukkit.getConsoleSender().sendMessage("[TimedRanks]" + ChatColor.RED + " WARNING: Could not save the config file!");
                                }
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + k + "'s " + ChatColor.GREEN + s[0] + ChatColor.GRAY + " " + this.plugin.config.getString("Format.remove")));
                            } else {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.RED + args[1] + " "+this.plugin.config.getString("Format.norank")));
                            }
                        }
                    } else if (args.length == 1) {
                        // Has-output flag shared by the list branch and the report branch.
                        int found = 0;
                        if (args[0].equals("list")) {
                            // The header goes out before the loop, so an empty list shows the
                            // header followed by Format.empty.
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + this.plugin.config.getString("Format.list")));
                            if (this.plugin.config.getString("Players.") != null && !this.plugin.config.getString("Players.").isEmpty()) {
                                for (String key : this.plugin.config.getConfigurationSection("Players").getKeys(true)) {
                                    found = 1;
                                    sender.sendMessage(ChatColor.GRAY+key);
                                }
                            }
                            if (found == 0) {
                                // The empty message is sent without the tag.
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.config.getString("Format.empty")));
                            }
                        } else if(this.plugin.config.getString("Players.") != null && !this.plugin.config.getString("Players.").isEmpty()) {
                            // Every entry is checked, not just the requested one, because overdue
                            // entries are expired along the way.
                            for (String key : this.plugin.config.getConfigurationSection("Players").getKeys(true)) {
                                String string = this.plugin.config.getString("Players." + key);

                                // The current time is rebuilt from its fields at minute precision,
                                // in the same shape as the stored expiry, so the two compare
                                // alike.
                                Calendar c = Calendar.getInstance();
                                int min = c.get(Calendar.MINUTE);
                                int hour = c.get(Calendar.HOUR_OF_DAY);
                                int day = c.get(Calendar.DAY_OF_MONTH);
                                int month = c.get(Calendar.MONTH);
                                int year = c.get(Calendar.YEAR);

                                // kk is the hour from 1 to 24; the parser accepts unpadded numbers
                                // such as 5 in the mm field.
                                SimpleDateFormat sdf = new SimpleDateFormat("kk:mm dd-MM-yyyy");
                                Date date1 = null;
                                String[] s = string.split("\\s+");
                                // One is added to the month because Calendar.MONTH counts from
                                // zero while MM counts from one.
                                try {date1 = sdf.parse(hour + ":" + min + " " + day + "-" + (month + 1) + "-" + year);} catch (ParseException ignored) {}
                                Date date2 = null;
                                // The same correction is applied to the stored month; a missing
                                // field or a non-number lands in the catch and leaves date2 null.
                                try {date2 = sdf.parse(s[1]+":"+s[2]+" "+s[3]+"-"+(Integer.parseInt(s[4]) + 1)+"-"+s[5]);} catch (Exception ignored) {}
                                // An entry that does not parse is skipped.
                                if(date2 == null) continue;

                                // Worked example: one day, two hours and five minutes ahead is
                                // 93,900,000 ms, which gives minutes 1565 % 60 = 5, hours 26 % 24
                                // = 2 and days 1.
                                long diff = date2.getTime() - date1.getTime();
                                long diffM = diff / (60 * 1000) % 60;
                                long diffH = diff / (60 * 60 * 1000) % 24;
                                long diffD = diff / (24 * 60 * 60 * 1000);
                                // after is strict, so an entry expires only once the current
                                // minute is past the stored one, not during it.
                                if(date1.after(date2)){
                                    // Same removal steps as the timer: run the remove template,
                                    // delete the key, save, then tell the player if they are
                                    // online.
                                    String x = this.plugin.config.getString("Commands.remove");
                                    x = x.replaceAll("%user%",key);
                                    x = x.replaceAll("%rank%",s[0]);
                                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), x);

                                    this.plugin.config.set("Players." + key, null);
                                    try {
                                        this.plugin.config.save(new File(this.plugin.getDataFolder() + File.separator + "config.yml"));
                                    } catch (IOException e) {
                                        Bukkit.getConsoleSender().sendMessage("[TimedRanks]" + ChatColor.RED + " WARNING: Could not save the config file!");
                                    }
                                    // getPlayer returns null for a player who is offline; the
                                    // exception is then swallowed and no notice is sent.
                                    try {Player offP = Bukkit.getServer().getPlayer(key); offP.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + key + "'s " + ChatColor.GREEN + s[0] + " " + this.plugin.config.getString("Format.wore-off")));} catch (Exception ignored) {}
                                    // An expired entry never counts as found, so asking about it
                                    // reports Format.norank.
                                    continue;
                                }
                                if(args[0].equals(key)){
                                    found = 1; //Player has a rank!
                                    // A count of one or more days falls to the last branch. When
                                    // all three values are zero, the expiry is within the current
                                    // minute but not yet past, so it reads as 1 minute.
                                    if (diffD == 0 && diffH != 0) {
                                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + key + "'s " + ChatColor.GRAY + "rank will expire in: " + diffH + " hours " + diffM + " minutes"));
                                    } else if (diffD == 0 && diffH == 0 && diffM != 0) {
                                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + key + "'s " + ChatColor.GRAY + "rank will expire in: " + diffM + " minutes"));
                                    } else if (diffM == 0 && diffD == 0 && diffH == 0) {
                                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + key + "'s " + ChatColor.GRAY + "rank will expire in: 1 minute"));
                                    } else {
                                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + key + "'s " + ChatColor.GRAY + "rank will expire in: " + diffD + " days " + diffH + " hours " + diffM + " minutes"));
                                    }
                                }
                            }
                            // Reached only after every entry has been checked, so the message
                            // appears at most once.
                            if(found == 0){
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag+ChatColor.RED+args[0]+" "+this.plugin.config.getString("Format.norank")));
                            }
                        }
                        else{
                            // There are no Players entries at all.
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag+ChatColor.RED+args[0]+" "+this.plugin.config.getString("Format.norank")));
                        }
                    }
                    else{
                        // Zero or three arguments.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + this.plugin.config.getString("Format.help")));
                    }
                }
                else{
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + this.plugin.config.getString("Format.perm")));
                }
            }
            if (args.length == 4) {
                if (sender.hasPermission("timedranks.admin")) {
                    // Units are compared case-insensitively; day, days, hour, hours, min and mins
                    // are accepted.
                    if (!args[3].toLowerCase().equals("day") && !args[3].toLowerCase().equals("days") && !args[3].toLowerCase().equals("hour") && !args[3].toLowerCase().equals("hours") && !args[3].toLowerCase().equals("min") && !args[3].toLowerCase().equals("mins")) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.RED + "Please use units: days, hours, mins."));
                    } else {
                        Boolean numeric = true;

                        try {
                            // Check only: decimals and values outside int range fail here. A
                            // negative number passes and gives an expiry already past, which the
                            // next check removes.
                            Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            numeric = false;
                        }

                        if (numeric) {
                            Calendar cal = Calendar.getInstance();

                            int num = Integer.parseInt(args[2]);

                            if (args[3].toLowerCase().equals("day") || args[3].toLowerCase().equals("days")) {
                                // Days are turned into hours so that Calendar carries over into
                                // day, month and year itself; num * 24 is int arithmetic and wraps
                                // for num above 89,478,485.
                                cal.add(Calendar.HOUR_OF_DAY, num * 24);
                            }
                            if (args[3].toLowerCase().equals("hour") || args[3].toLowerCase().equals("hours")) {
                                cal.add(Calendar.HOUR_OF_DAY, num);
                            }
                            if (args[3].toLowerCase().equals("min") || args[3].toLowerCase().equals("mins")) {
                                cal.add(Calendar.MINUTE, num);
                            }

                            int min = cal.get(Calendar.MINUTE);
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH counts from zero. It is stored as is, and readers add
                            // one before parsing it as a month.
                            int month = cal.get(Calendar.MONTH);
                            int year = cal.get(Calendar.YEAR);

                            // Only players online now can be granted a rank.
                            if (Bukkit.getPlayer(args[1]) == null) {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.RED + "Player not found."));
                                return true;
                            }
                            args[1] = Bukkit.getPlayer(args[1]).getName();
                            // Checked against the server's spelling, the form entries are stored under.
                            int foundp = 0;
                            // A second grant is refused rather than extending or replacing the
                            // first; the existing expiry stays as it is.
                            if (this.plugin.config.getString("Players.") != null && !this.plugin.config.getString("Players.").isEmpty()) {
                                for (String key : this.plugin.config.getConfigurationSection("Players").getKeys(true)) {
                                    if (key.equals(args[1])) {
                                        foundp = 1;
                                    }
                                }
                            }
                            if (foundp == 0) {
                                // Stored as "<rank> <hour> <min> <day> <month> <year>" of the expiry time
                                this.plugin.config.set("Players." + args[1], args[0] + " " + hour + " " + min + " " + day + " " + month + " " + year);

                                String x = this.plugin.config.getString("Commands.add");
                                x = x.replaceAll("%user%",args[1]);
                                x = x.replaceAll("%rank%",args[0]);
                                // The entry is set before the template runs but saved after it; if
                                // saving fails, the rank is applied while the entry exists only in
                                // memory until the next reload.
                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), x);

                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GREEN + args[1] + ChatColor.GRAY + " set to rank " + ChatColor.GREEN + args[0] + ChatColor.GRAY + " for " + args[2] + " " + args[3].toLowerCase()));
                                try {
                                    this.plugin.config.save(new File(this.plugin.getDataFolder() + File.separator + "config.yml"));
                                } catch (IOException e) {
                                    Bukkit.getConsoleSender().sendMessage("[TimedRanks]" + ChatColor.RED + " WARNING: Could not save the config file!");
                                }
                                // Returning here means the alreadyrank message below is reached
                                // only when foundp is 1.
                                return true;
                            }
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.RED + args[1] + " "+this.plugin.config.getString("Format.alreadyrank")));
                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.RED + "Please specify a whole number, example: '1' '12' '23'. " + args[2] + " is not excepted."));
                        }
                    }
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + this.plugin.config.getString("Format.perm")));
                }
            }
        }
        // Always true, so Bukkit never prints usage text.
        return true;
    }
}
