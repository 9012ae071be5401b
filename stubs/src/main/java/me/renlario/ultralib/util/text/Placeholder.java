// Stand-in for UltraLib: a PlaceholderAPI placeholder of a Text.
package me.renlario.ultralib.util.text;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

public class Placeholder {

    private final String placeholder;

    public Placeholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String request(Player player) {
        return PlaceholderAPI.setPlaceholders(player, placeholder);
    }
}
