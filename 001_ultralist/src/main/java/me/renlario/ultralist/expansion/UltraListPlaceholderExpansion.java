/*
 * Answers PlaceholderAPI requests under the "ultralist" identifier. The text before the first
 * underscore selects either vanish status (for any player) or a list or amount rendering (for
 * online players only). The rest names the key or the list ID. Any request it cannot resolve is
 * returned as the raw placeholder text.
 */
package me.renlario.ultralist.expansion;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.renlario.ultralist.UltraList;
import me.renlario.ultralist.module.FormatConfig;
import me.renlario.ultralist.module.ListConfig;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class UltraListPlaceholderExpansion extends PlaceholderExpansion {

    public String getAuthor() {return "Renlario";}

    public String getIdentifier() {return "ultralist";}

    public String getVersion() {return "1.0.0";}

    public String onRequest(OfflinePlayer player, String params) {

        // Needs at least four characters before the first underscore and something after it.
        // "amount_staff" splits into "amount" and "staff", and list IDs containing underscores
        // still work because only the first underscore splits.
        int index = params.indexOf('_'); if (player != null && index > 3 && index != params.length() - 1) {

            String param1 = params.substring(0, index), param2 = params.substring(index + 1); // 'param2' isn't empty

            if (param1.equals("vanish")) {

                if (param2.equals("isvanished")) return String.valueOf(UltraList.getDataBase().isVanished(player.getName()));

            } else if (player.isOnline()) {

                ListConfig listConfig = UltraList.getListConfig(params.substring(index + 1));

                if (listConfig != null) {

                    FormatConfig.PlaceholderParser parser = new FormatConfig.PlaceholderParser((Player) player);

                    switch (param1) {

                        case "list": return FormatConfig.getPlayerList(listConfig, parser);

                        case "amount": return FormatConfig.getPlayerAmount(listConfig, parser);

                    }

                }

            }

        }

        // For example, "foo_bar" returns "%ultralist_foo_bar%", so the placeholder is left visibly
        // unresolved.
        return '%' + "ultralist_" + params + '%';

    }

}
