// Stand-in for the server's API (Bukkit): a player. It prints each line it is sent as
// "[<name>] <line>".
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * Unlike Bukkit, where Player is an interface and non-ops still hold permissions that default to
 * true, this stub is a class whose permission check reads only the op flag.
 */
public class Player implements CommandSender, OfflinePlayer {

    private final String name;
    private String displayName;
    private boolean online, op;
    private final Set<Player> hiddenPlayers = new HashSet<>();

    public Player(String name) {
        this.name = name;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * An op has every permission, anybody else none.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean canSee(Player player) {
        return !hiddenPlayers.contains(player);
    }

    public void hidePlayer(Player player) {
        hiddenPlayers.add(player);
    }

    public void sendMessage(String message) {
        for (String line : message.split("\n"))
            System.out.println("[" + name + "] " + line);
    }
}
