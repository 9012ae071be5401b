/*
 * Bukkit plugin entry point that makes sure the UltraLib plugin is present and enabled, registers
 * the /ultralist command, and loads list and format configurations from the plugin's data folder.
 * onLoad creates the folders. onEnable installs and enables UltraLib if needed, then passes the
 * remaining setup to a PluginEnabler whose callback runs load() and registers a reloader that
 * repeats it. State lives in static fields that the command classes read through static getters,
 * so those getters return null until enabling has reached the matching step. onDisable saves the
 * database only if that callback completed.
 */
package me.renlario.ultralist;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import me.renlario.ultralib.PluginEnabler;
import me.renlario.ultralib.PluginLoader;
import me.renlario.ultralib.Reloader;
import me.renlario.ultralib.UltraLib;
import me.renlario.ultralib.java.ObjectManager;
import me.renlario.ultralib.java.condition.ConditionManager;
import me.renlario.ultralib.java.string.StringManager;
import me.renlario.ultralib.util.ConfigurationScanner;
import me.renlario.ultralib.util.Patterns;
import me.renlario.ultralib.util.Strings;
import me.renlario.ultralist.commands.MainCommand;
import me.renlario.ultralist.commands.MainCommandTabCompleter;
import me.renlario.ultralist.expansions.IsVanishPlaceholderExpansion;
import me.renlario.ultralist.module.DataBase;
import me.renlario.ultralist.module.FormatConfig;
import me.renlario.ultralist.module.ListConfig;
import me.renlario.ultralist.module.Messages;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class UltraList extends JavaPlugin {

    /**
     * Static so command and module classes can reach it through getDataBase(); it is set in
     * onEnable and cleared to null in onDisable.
     */
    private static DataBase DATA_BASE;
    private static Messages MESSAGES;
    private static File LISTS_FOLDER;
    private static File FORMATS_FOLDER;
    /**
     * Counter appended to generated class names. Each load() uses one value for both managers and
     * then advances it, so a reload never reuses a name: the first load registers
     * CompiledConditions_0 and CompiledStrings_0, and the next load uses _1.
     */
    private static int INITS = 0;
    private static ObjectManager CONDITION_MANAGER, STRING_MANAGER;
    /**
     * Set only when the PluginEnabler callback finishes. onDisable checks it, so a plugin disabled
     * before that point does not save a database or unregister a reloader it never set.
     */
    private boolean WAS_ENABLED;
    private static Set<ListConfig> LIST_CONFIGS;
    private static Reloader RELOADER;
    private static File dataFolder;

    @Override
    public void onLoad() {
        dataFolder = getDataFolder();
        Messages.createFile(this);
        LISTS_FOLDER = new File(dataFolder, "lists");
        if (!LISTS_FOLDER.exists())
            LISTS_FOLDER.mkdirs();
        FORMATS_FOLDER = new File(dataFolder, "formats");
        if (!FORMATS_FOLDER.exists())
            FORMATS_FOLDER.mkdirs();
    }

    /**
     * Rebuilds messages, managers and list configs from scratch so it can run again on reload.
     * Lists must load before formats because the format placeholder pattern is built from the list
     * IDs.
     */
    private void load() {
        MESSAGES = new Messages();
        CONDITION_MANAGER = new ConditionManager().importClasses(Player.class);
        STRING_MANAGER = new StringManager().importClasses(Player.class);
        LIST_CONFIGS = new HashSet<>();
        if (LISTS_FOLDER.exists()) {
            String ID;
            // The list ID is the file name up to its last dot, so 'vip.yml' gives 'vip'. Files
            // without a dot are skipped, as are IDs of 'sender' or IDs ending in '_amount', since
            // those would clash with the {sender} and {<id>_amount} placeholders.
            for (File file : LISTS_FOLDER.listFiles())
                if (file.isFile() && file.getName().indexOf('.') != -1 && !(ID = file.getName().substring(0, file.getName().lastIndexOf('.'))).equals("sender") &&
                        !ID.endsWith("_amount") && Strings.allowCharacters(ID))
                    try {
                        // A list file that fails to load is logged and skipped, so the remaining
                        // lists still load.
                        LIST_CONFIGS.add(new ListConfig(ID, file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
        }
        if (FORMATS_FOLDER.exists()) {
            File[] formatFiles = FORMATS_FOLDER.listFiles();
            if (formatFiles.length != 0) {
                Pattern pattern;
                if (!LIST_CONFIGS.isEmpty()) {
                    // Matches {sender}, {<list id>} and {<list id>_amount}
                    StringBuilder builder = new StringBuilder("\\{(sender|");
                    for (ListConfig listConfig : LIST_CONFIGS)
                        builder.append(listConfig.getID()).append('|').append(listConfig.getID()).append("_amount|");
                    // deleteCharAt drops the trailing '|'. With lists 'a' and 'b' the pattern
                    // becomes \{(sender|a|a_amount|b|b_amount)}, with the order following HashSet
                    // iteration.
                    pattern = Pattern.compile(builder.deleteCharAt(builder.length() - 1).append(")}").toString());
                } else
                    pattern = Patterns.SENDER_PATTERN;
                for (File file : formatFiles)
                    try {
                        new FormatConfig(file, pattern, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
        CONDITION_MANAGER.register("me.renlario.ultralist.util", "CompiledConditions_" + INITS);
        STRING_MANAGER.register("me.renlario.ultralist.util", "CompiledStrings_" + INITS++);
        PluginLoader.done();
    }

    /**
     * Steps run in order. If UltraLib cannot be installed or enabled, this plugin disables itself
     * and returns before any command is registered.
     */
    @Override
    public void onEnable() {
        Plugin ultraLib = Bukkit.getPluginManager().getPlugin("UltraLib");
        if (ultraLib == null) {
            // UltraLib is missing: download it into the plugins folder and load it
            getLogger().info("Installing UltraLib...");
            // The jar is written into the plugins folder relative to the server's working
            // directory, so later restarts load it the normal way.
            File outputFile = new File("plugins", "UltraLib.jar");
            try (BufferedInputStream input = new BufferedInputStream(
                    new URL("https://drive.google.com/uc?export=download&id=YOUR_FILE_ID").openStream());
                 FileOutputStream output = new FileOutputStream(outputFile)) {
                byte[] dataBuffer = new byte[1024];
                int bytesRead;
                // Copies in 1024-byte chunks until read returns -1 at end of stream; bytesRead
                // limits each write to the bytes actually filled.
                while ((bytesRead = input.read(dataBuffer, 0, dataBuffer.length)) != -1)
                    output.write(dataBuffer, 0, bytesRead);
                output.close();
                input.close();
                outputFile.createNewFile();
                getLogger().info("Installation completed.");
                Bukkit.getPluginManager().loadPlugin(outputFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Any download or load failure disables this plugin, because the rest of onEnable
                // depends on UltraLib.
                Bukkit.getPluginManager().disablePlugin(this);
                return;
            }
            ultraLib = Bukkit.getPluginManager().getPlugin("UltraLib");
            // onLoad of the newly loaded plugin is called here by hand, before the plugin is
            // enabled below.
            ultraLib.onLoad();
        }
        // Enabling is requested even when UltraLib was already present. If it still reports
        // disabled afterwards, this plugin disables itself.
        Bukkit.getPluginManager().enablePlugin(ultraLib);
        if (!ultraLib.isEnabled()) {
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        PluginCommand pluginCommand = getCommand("ultralist");
        pluginCommand.setExecutor(new MainCommand());
        pluginCommand.setTabCompleter(new MainCommandTabCompleter());
        // Created here rather than in load(), so a reload keeps the same database instance and
        // only onDisable saves it.
        DATA_BASE = new DataBase(this);
        // The placeholder expansion is registered only when PlaceholderAPI is installed.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null)
            new IsVanishPlaceholderExpansion().register();
        new PluginEnabler() {
            @Override
            public void enablePlugin() {
                // The reloader first unregisters this plugin's commands held by UltraLib, then
                // rebuilds every config. It is kept in a field so onDisable can unregister the
                // same instance.
                RELOADER = () -> {
                    UltraLib.getCommandManager().unregisterCommands(UltraList.this);
                    load();
                };
                PluginLoader.registerReloader(RELOADER);
                load();
                WAS_ENABLED = true;
                getLogger().info("The plugin has been enabled.");
            }
        };
    }

    @Override
    public void onDisable() {
        if (WAS_ENABLED) {
            // The database is saved before its reference is dropped; getDataBase() returns null
            // afterwards.
            DATA_BASE.save();
            DATA_BASE = null;
            MESSAGES = null;
            PluginLoader.unregisterReloader(RELOADER);
            WAS_ENABLED = false;
        }
        getLogger().info("The plugin has been disabled.");
    }

    public static DataBase getDataBase() {
        return DATA_BASE;
    }

    public static Messages getMessages() {
        return MESSAGES;
    }

    public static ObjectManager getConditionManager() {
        return CONDITION_MANAGER;
    }

    public static ObjectManager getStringManager() {
        return STRING_MANAGER;
    }

    /**
     * Linear search by exact, case-sensitive ID; returns null when no list matches.
     */
    public static ListConfig getListConfig(String ID) {
        for (ListConfig listConfig : LIST_CONFIGS)
            if (listConfig.getID().equals(ID))
                return listConfig;
        return null;
    }

    /**
     * Reads 'condition' and falls back to 'requirement' when the first key is absent; returns null
     * if neither is set.
     */
    public static String getCondition(ConfigurationScanner scanner) {
        String condition = scanner.getString("condition");
        if (condition == null)
            condition = scanner.getString("requirement");
        return condition;
    }

    /**
     * Recreates the data folder if it was removed while the server runs, so callers can write into
     * it directly.
     */
    public static File dataFolder() {
        if (!dataFolder.exists())
            dataFolder.mkdirs();
        return dataFolder;
    }
}
