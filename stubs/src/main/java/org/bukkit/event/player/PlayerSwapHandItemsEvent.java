/* Stand-in for the Bukkit API's swap-hands event; a cancelled one leaves the hands as they were. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerSwapHandItemsEvent {
    private final Player player;
    private boolean cancelled;

    public PlayerSwapHandItemsEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
