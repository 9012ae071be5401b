// Stand-in for UltraLib: gives compiled code the values of its PlaceholderAPI placeholders, for the
// current player.
package me.renlario.ultralib.java;

import java.util.Iterator;

import me.renlario.ultralib.util.text.Placeholder;
import org.bukkit.entity.Player;

public class PlaceholderParser {

    private Player player;
    private Iterator<Placeholder> placeholders;

    public PlaceholderParser setPlayer(Player player) {
        this.player = player;
        return this;
    }

    public Player getPlayer() {
        return player;
    }

    void setPlaceholders(Iterator<Placeholder> placeholders) {
        this.placeholders = placeholders;
    }

    /**
     * The next PlaceholderAPI placeholder of the object last iterated.
     */
    public String parseNextPlaceholder() {
        return placeholders.next().request(player);
    }
}
