// Stand-in for the server's API (Bukkit): something that happens on the server.
package org.bukkit.event;

public abstract class Event {
}
