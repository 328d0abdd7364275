/*
 * Handles the f command for players: with no arguments it shows the plugin version and usage, and
 * with a name it broadcasts the configured message to the whole server. Every message is the
 * configured tag plus text, passed through the plugin's colorize method; in the broadcast, %user%
 * becomes the sender's name and %args% the target's display name, and PlaceholderAPI expands
 * further placeholders only when that plugin is enabled.
 */
package me.selteren;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class fcmd implements CommandExecutor {

    respecc plugin;
    public fcmd(respecc pl) {plugin = pl; }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Senders that are not players get no reply, but true is still returned, so Bukkit prints
        // no usage text.
        if(label.equalsIgnoreCase("f"))
            if(sender instanceof Player){
                Player p = (Player) sender;
                String pl = p.getName();
                String tag = plugin.getConfig().getString("config.tag") + " ";
                if(args.length == 0) {
                    if (p.hasPermission("payrespecc.help")) {
                        p.sendMessage(plugin.colorize(tag + ChatColor.WHITE + "Pay Respecc Plugin v" + plugin.getDescription().getVersion()));
                        p.sendMessage(plugin.colorize(tag + ChatColor.GREEN + "/f <name> to pay respecc to that user."));
                    } else { p.sendMessage(plugin.colorize(tag + plugin.getConfig().getString("config.noperms"))); }
                }
                // Only args[0] is read and extra words are ignored; every branch, including
                // permission denial, ends by returning true.
                if(args.length >= 1) {
                    if (p.hasPermission("payrespecc.command")) {
                        String x = plugin.getConfig().getString("config.broadcast");
                        // Looks the name up among online players, so an offline name gets the
                        // noplayer reply.
                        Player target = plugin.getServer().getPlayer(args[0]);
                        if(target == null){
                            sender.sendMessage(plugin.colorize(tag + plugin.getConfig().getString("config.noplayer")));
                            return true;
                        }
                        x = x.replaceAll("%user%", pl);
                        x = x.replaceAll("%args%", target.getDisplayName());
                        if (plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                            // Placeholders are resolved against the sender, not the target.
                            Bukkit.broadcastMessage(plugin.colorize(tag + PlaceholderAPI.setPlaceholders(p ,x)));
                        } else {
                            Bukkit.broadcastMessage(plugin.colorize(tag + x));
                        }
                    } else { p.sendMessage(plugin.colorize(tag + plugin.getConfig().getString("config.noperms"))); }
                }
                return true;
            }
        return true;
    }
}
