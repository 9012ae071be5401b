// Stand-in for the server's API (Bukkit): a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
