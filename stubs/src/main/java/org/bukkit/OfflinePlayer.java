// Stand-in for the server's API (Bukkit): a player known to the server, online or not.
package org.bukkit;

public interface OfflinePlayer {

    String getName();

    boolean isOnline();
}
