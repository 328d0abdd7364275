/*
 * Stand-in for the bStats Metrics client in the one-argument form the plugins call; the served
 * bStats clients take a service id too, and their server can't be reached. It sends nothing.
 */
package me.selteren;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
    public Metrics(JavaPlugin plugin) {
    }
}
