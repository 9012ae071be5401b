/*
 * PlaceholderAPI expansion under the ultralist identifier that answers isvanished with true or
 * false, read from the stored vanish-name list. Any other parameter, or a null player, gets its
 * own placeholder text back.
 */
package me.renlario.ultralist.expansions;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.renlario.ultralist.UltraList;

import org.bukkit.OfflinePlayer;

public class IsVanishPlaceholderExpansion extends PlaceholderExpansion {

  public String getAuthor() {
    return "Ferrowind";
  }

  public String getIdentifier() {
    return "ultralist";
  }

  public String getVersion() {
    return "1.0";
  }

  public String onRequest(OfflinePlayer player, String params) {
    if (player != null && params.equals("isvanished")) {
      return String.valueOf(UltraList.getDataBase().isVanished(player.getName()));
    }
    return '%' + "ultralist_" + params + '%';
  }

}

// %ultralist_isvanished%
