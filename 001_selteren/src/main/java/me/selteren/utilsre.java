package me.selteren;

import java.util.ArrayList;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class utilsre implements Listener {

    respecc plugin;
    public utilsre(respecc pl) {plugin = pl; }



    // Swapping hands (the F key) pays respecc to the last player who died, once per death
    @EventHandler
    public void onPlayerSwapHandItemsEvent(PlayerSwapHandItemsEvent e) {
        String tag = plugin.getConfig().getString("config.tag") + " ";
        Player p = e.getPlayer();
        // Players without this node get the noperms message on every hand swap.
        if (p.hasPermission("payrespecc.use")) {
            if (plugin.lastdead == null) {
                return;
            }
            if (plugin.fused.contains(p)) {
                return;
            }
            String x = plugin.getConfig().getString("config.broadcast");
            x = x.replaceAll("%user%", p.getName());
            x = x.replaceAll("%args%", plugin.lastdead.getDisplayName());
            if (plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                Bukkit.broadcastMessage(plugin.colorize(tag + PlaceholderAPI.setPlaceholders(p, x)));
            } else {
                Bukkit.broadcastMessage(plugin.colorize(tag + x));
            }
            plugin.fused.add(p);
            // Cancelled only after a broadcast, so a repeated press, or one with no death tracked,
            // still swaps the hand items.
            e.setCancelled(true);
        } else { p.sendMessage(plugin.colorize(tag + plugin.getConfig().getString("config.noperms"))); }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e){
        if(!(e.getEntity() instanceof Player)){
            return;
        }
        // Only the text true, in any case, tracks deaths; when off, lastdead keeps its previous
        // value, so an earlier death can still be paid.
        if(plugin.getConfig().getString("config.pressFkey").equalsIgnoreCase("true")) {
            Player p = e.getEntity().getPlayer();
            plugin.lastdead = p;
            plugin.fused = new ArrayList<>();
        }
    }
}
