/*
 * Keeps a list of vanished player names across restarts and splits online players into a vanished
 * set and a visible set. The constructor reads and then deletes the name file, sorts every online
 * player, and hooks join and quit events so both sets follow logins; save writes the names back.
 * To move an online player between the sets, callers must use the Player overloads of vanish and
 * unVanish, because the String overloads change only the name list.
 */
package me.renlario.ultralist.module;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashSet;
import java.util.Scanner;
import java.util.Set;

import me.renlario.ultralist.UltraList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class DataBase {

  /**
   * Holds one player name per line; it is read once at construction and rewritten by save.
   */
  private static final File FILE = new File(UltraList.dataFolder(), "dataBase.db");

  private final Set<String> VANISHED_PLAYER_NAMES = new LinkedHashSet<>();
  private final Set<Player> VANISHED_PLAYERS = new LinkedHashSet<>(), PLAYERS = new LinkedHashSet<>();

  public DataBase(UltraList ultraList) {
    if (FILE.exists()) {
      try {
        Scanner scanner = new Scanner(FILE);
        while (scanner.hasNextLine()) {
          String playerName = scanner.nextLine();
          VANISHED_PLAYER_NAMES.add(playerName);
          // Vanished players already online are picked up here; the registerPlayer loop below adds
          // them again, and the set absorbs the duplicate.
          Player player = Bukkit.getPlayerExact(playerName);
          if (player != null) {
            VANISHED_PLAYERS.add(player);
          }
        }
        scanner.close();
      } catch (Exception exception) {
      }
      // The file is removed after loading, so names survive a restart only if save runs before
      // shutdown.
      FILE.delete();
    }
    for (Player player : Bukkit.getOnlinePlayers()) {
      registerPlayer(player);
    }
    Bukkit.getPluginManager().registerEvents(new PlayerListener(), ultraList);
  }

  public void save() {
    try {
      PrintWriter writer = new PrintWriter(FILE);
      if (FILE.exists()) {
        writer.print("");
      } else {
        UltraList.dataFolder();
        FILE.createNewFile();
      }
      for (String playerName : VANISHED_PLAYER_NAMES) {
        writer.println(playerName);
      }
      writer.flush();
      writer.close();
    } catch (Exception exception) {
    }
  }

  private class PlayerListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
      registerPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
      Player player = event.getPlayer();
      // A quit leaves the name in the vanish list, so the player is sorted back into the vanished
      // set on the next join.
      if (VANISHED_PLAYERS.contains(player)) {
        VANISHED_PLAYERS.remove(player);
      } else {
        PLAYERS.remove(player);
      }
    }

  }

  /**
   * Sorts by name: a listed name goes to the vanished set, and any other name goes to the visible
   * set.
   */
  private void registerPlayer(Player player) {
    if (VANISHED_PLAYER_NAMES.contains(player.getName())) {
      VANISHED_PLAYERS.add(player);
    } else {
      PLAYERS.add(player);
    }
  }

  public Set<String> getVanishedPlayerNames() {
    return VANISHED_PLAYER_NAMES;
  }

  public Set<Player> getVanishedPlayers() {
    return VANISHED_PLAYERS;
  }

  public Set<Player> getPlayers() {
    return PLAYERS;
  }

  public boolean isVanished(String playerName) {
    return VANISHED_PLAYER_NAMES.contains(playerName);
  }

  public boolean isVanished(Player player) {
    return VANISHED_PLAYERS.contains(player);
  }

  public void vanish(Player player) {
    vanish(player.getName());
    VANISHED_PLAYERS.add(player);
    PLAYERS.remove(player);
  }

  public void vanish(String playerName) {
    VANISHED_PLAYER_NAMES.add(playerName);
  }

  public void unVanish(Player player) {
    unVanish(player.getName());
    VANISHED_PLAYERS.remove(player);
    PLAYERS.add(player);
  }

  public void unVanish(String playerName) {
    VANISHED_PLAYER_NAMES.remove(playerName);
  }

}
