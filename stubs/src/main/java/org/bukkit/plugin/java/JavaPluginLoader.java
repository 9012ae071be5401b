// Stand-in for the server's API (Bukkit): makes plug-ins from their plugin.yml, and enables and
// disables them.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit, no PluginEnableEvent or PluginDisableEvent is fired, and plugin.yml settings
 * other than name, main and command aliases are ignored.
 */
public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    /**
     * Reads plugin.yml (name, main, commands with aliases) from a jar or a folder and makes the
     * main class.
     */
    public static JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
        YamlConfiguration description = new YamlConfiguration();
        try (Reader reader = new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            description.load(reader);
        }
        JavaPlugin plugin = init(loader.loadClass(description.getString("main")).asSubclass(JavaPlugin.class).getConstructor().newInstance(), description.getString("name"));
        plugin.loader = loader;
        ConfigurationSection commands = description.getConfigurationSection("commands");
        if (commands != null)
            for (String name : commands.getKeys(false)) {
                PluginCommand command = new PluginCommand(name);
                command.setAliases(commands.getStringList(name + ".aliases"));
                plugin.commands.put(name.toLowerCase(), command);
            }
        return plugin;
    }

    public static <T extends JavaPlugin> T init(T plugin, String name) {
        plugin.name = name;
        return plugin;
    }

    /**
     * Registers the plug-in's commands and runs onEnable once; a plug-in that fails is disabled.
     */
    public static void enablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (javaPlugin.enabled)
            return;
        javaPlugin.commands.values().forEach(Bukkit.getServer().getCommandMap()::register);
        javaPlugin.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }

    /**
     * Only clears the flag and runs onDisable, whereas Bukkit also cancels the plug-in's tasks,
     * unregisters its services and closes its class loader.
     */
    public static void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (!javaPlugin.enabled)
            return;
        javaPlugin.enabled = false;
        try {
            plugin.onDisable();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
