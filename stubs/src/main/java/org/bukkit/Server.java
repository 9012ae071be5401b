// Stand-in for the server (Bukkit): holds the plug-ins, commands and players, and is the console
// that plays the server. Run: java -jar stubs.jar <plug-in jar>...; it reads one line at a time:
// join, quit, op, nick, hide, as, tab, papi, stop, or a console command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.renlario.ultralib.UltraLib;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Unlike Bukkit, where Server is an interface that the server software implements, this stub is a
 * concrete class that loads plug-ins itself and reads console lines from standard input. Its
 * getPlayer matches only the exact name of an online player, whereas Bukkit's getPlayer also
 * accepts a case-insensitive name prefix.
 */
public class Server {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
    }

    private final PluginManager pluginManager = new PluginManager();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println(message);
        }
    };

    /**
     * Starts a server with PlaceholderAPI, UltraLib and the given plug-ins: loads each, runs every
     * onLoad, then enables every plug-in.
     */
    public static Server start(File... files) throws Exception {
        Server server = new Server();
        Bukkit.server = server;
        server.pluginManager.addPlugin(JavaPluginLoader.init(new JavaPlugin() {
        }, "PlaceholderAPI"));
        server.pluginManager.addPlugin(JavaPluginLoader.init(new UltraLib(), "UltraLib"));
        for (File file : files)
            server.pluginManager.loadPlugin(file);
        List<Plugin> plugins = server.pluginManager.getPlugins();
        plugins.forEach(Plugin::onLoad);
        plugins.forEach(server.pluginManager::enablePlugin);
        return server;
    }

    /**
     * Disables every plug-in, the last loaded first.
     */
    public void stop() {
        List<Plugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--)
            pluginManager.disablePlugin(plugins.get(i));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /**
     * The player of that name, online or not; a name not seen before makes an offline player.
     */
    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    /**
     * Does one console line.
     */
    public void run(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                player(words[1]).setOnline(true);
                pluginManager.callEvent(new PlayerJoinEvent(player(words[1])));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                player(words[1]).setOnline(false);
            }
            case "op" -> player(words[1]).setOp(true);
            case "nick" -> player(words[1]).setDisplayName(words[2]);
            case "hide" -> player(words[1]).hidePlayer(player(words[2]));
            case "as" -> {
                if (!commandMap.dispatch(player(words[1]), words[2]))
                    player(words[1]).sendMessage("Unknown command.");
            }
            case "tab" -> System.out.println(commandMap.tabComplete(player(words[1]), words[2]));
            case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(player(words[1]), words[2]));
            default -> {
                if (!commandMap.dispatch(console, line))
                    System.out.println("Unknown command.");
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] files = new File[args.length];
        for (int i = 0; i < args.length; i++)
            files[i] = new File(args[i]);
        Server server = start(files);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.equals("stop"); )
            if (!line.isBlank())
                try {
                    server.run(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
        server.stop();
    }
}
