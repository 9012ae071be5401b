/*
 * Bootstraps the plugin. onLoad creates the data, lists and formats folders. onEnable makes sure
 * the UltraLib plugin is installed and enabled, fetching its jar into the plugins folder if it is
 * absent. It then wires the command, the data store and the optional placeholder expansion, and
 * hands control to a PluginEnabler whose enablePlugin runs load and registers a reloader that
 * reruns it. load rebuilds the messages, condition and string managers and the list configs, then
 * compiles the format files against a pattern built from those list IDs. The static getters read
 * this shared state, so they return null until those steps have run.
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
import me.renlario.ultralib.util.Metrics;
import me.renlario.ultralib.util.Patterns;
import me.renlario.ultralib.util.Strings;
import me.renlario.ultralist.commands.MainCommand;
import me.renlario.ultralist.commands.MainCommandTabCompleter;
import me.renlario.ultralist.expansion.UltraListPlaceholderExpansion;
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

    private static DataBase DATA_BASE;

    private static Messages MESSAGES;

    private static File LISTS_FOLDER, FORMATS_FOLDER;

    /**
     * Counts load runs so each registration gets a fresh generated class name, e.g.
     * CompiledConditions_0 on first load, then CompiledConditions_1 after a reload.
     */
    private static int INITS = 0;

    private static ObjectManager CONDITION_MANAGER, STRING_MANAGER;

    /**
     * Set only at the end of enablePlugin, so onDisable saves and unregisters only after a full
     * startup, not when enabling aborted early.
     */
    private boolean WAS_ENABLED;

    private static Set<ListConfig> LIST_CONFIGS;

    private static Reloader RELOADER;

    private static File DATA_FOLDER;

    private static final File ULTRA_LIB_FILE = new File("plugins", "UltraLib.jar");

    @Override
    public void onLoad() {

        DATA_FOLDER = getDataFolder(); Messages.createFile(this);

        if (!(LISTS_FOLDER = new File(DATA_FOLDER, "lists")).exists()) LISTS_FOLDER.mkdirs();

        if (!(FORMATS_FOLDER = new File(DATA_FOLDER, "formats")).exists()) FORMATS_FOLDER.mkdirs();

    }

    private void load() {

        MESSAGES = new Messages();

        CONDITION_MANAGER = new ConditionManager().importClasses(Player.class);

        STRING_MANAGER = new StringManager().importClasses(Player.class);

        // A fresh set on every run, so a reload drops lists whose files have been removed.
        LIST_CONFIGS = new HashSet<>();

        if (LISTS_FOLDER.exists()) {

            // A file becomes a list only if its name has a dot and its base name (the text before
            // the last dot) is not "sender", does not end in "_amount" and passes
            // Strings.allowCharacters. Both excluded forms are placeholder names in the format
            // pattern built below. For example, "staff.yml" gives the ID "staff".
            String ID; for (File file : LISTS_FOLDER.listFiles()) if (file.isFile() && file.getName().indexOf('.') != -1 && !(ID = file.getName().substring(0, file.getName().lastIndexOf('.'))).equals("sender") &&

                    !ID.endsWith("_amount") && Strings.allowCharacters(ID)) try {

                // A broken file is printed and skipped so the remaining lists still load.
                LIST_CONFIGS.add(new ListConfig(ID, file));

            } catch (Exception e) {e.printStackTrace();}

        }

        if (FORMATS_FOLDER.exists()) {

            File[] files = FORMATS_FOLDER.listFiles();

            if (files.length != 0) {

                Pattern pattern;

                if (!LIST_CONFIGS.isEmpty()) {

                    // Builds one alternation of every placeholder name in set order. With lists
                    // "staff" and "vip" it yields \{(sender|staff|staff_amount|vip|vip_amount)}
                    // once the trailing bar is removed and the closing ")}" is appended.
                    StringBuilder builder = new StringBuilder("\\{(sender|");

                    for (ListConfig listConfig : LIST_CONFIGS) builder.append(listConfig.getID()).append('|').append(listConfig.getID())

                            .append("_amount|");

                    pattern = Pattern.compile(builder.deleteCharAt(builder.length() - 1).append(")}").toString());

                } else pattern = Patterns.SENDER_PATTERN;

                // Each format file is compiled independently, and a failure in one does not stop
                // the others.
                for (File file : files) try {

                    new FormatConfig(file, pattern, this);

                } catch (Exception e) {e.printStackTrace();}

            }

        }

        // Both generated class names carry the same INITS value, which the second call increments
        // so the next load uses a new suffix.
        CONDITION_MANAGER.register("me.renlario.ultralist.util", "CompiledConditions_" + INITS); STRING_MANAGER.register("me.renlario.ultralist.util",

                "CompiledStrings_" + INITS++);

        PluginLoader.done();

    }

    public void onEnable() {

        // If UltraLib is missing, its jar is streamed into plugins/UltraLib.jar in 1024-byte
        // chunks, loaded and given onLoad before being enabled. Any failure disables this plugin
        // and stops enabling.
        Plugin plugin = Bukkit.getPluginManager().getPlugin("UltraLib"); if (plugin == null) {

            getLogger().info("Installing UltraLib...");

            try (BufferedInputStream in = new BufferedInputStream(new URL(

                        "https://downloads.example/UltraLib.jar").openStream()); FileOutputStream fout = new FileOutputStream(ULTRA_LIB_FILE)) {

                final byte[] data = new byte[1024];

                int count; while ((count = in.read(data, 0, data.length)) != -1) fout.write(data, 0, count);

                fout.close(); in.close(); ULTRA_LIB_FILE.createNewFile();

                getLogger().info("Installation completed.");

                Bukkit.getPluginManager().loadPlugin(ULTRA_LIB_FILE);

            } catch (Exception e) {e.printStackTrace(); Bukkit.getPluginManager().disablePlugin(this); return;}

            (plugin = Bukkit.getPluginManager().getPlugin("UltraLib")).onLoad();

        } Bukkit.getPluginManager().enablePlugin(plugin);

        // Everything below depends on UltraLib, so this plugin disables itself if UltraLib could
        // not be enabled.
        if (!plugin.isEnabled()) {

            Bukkit.getPluginManager().disablePlugin(this);

            return;

        } PluginCommand command = getCommand("ultralist"); command.setExecutor(new MainCommand());

        command.setTabCompleter(new MainCommandTabCompleter()); DATA_BASE = new DataBase(this);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) new UltraListPlaceholderExpansion().register();

        new Metrics(this, 12358); new PluginEnabler() {

            public void enablePlugin() {

                // The reloader first unregisters this plugin's commands from UltraLib's command
                // manager and then reruns load, so any commands created during load are registered
                // again.
                PluginLoader.registerReloader(RELOADER = () -> {

                    UltraLib.getCommandManager().unregisterCommands(UltraList.this);

                    UltraList.this.load();

                });

                UltraList.this.load(); WAS_ENABLED = true;

                UltraList.this.getLogger().info("The plugin has been enabled.");

            }

        };

    }

    public void onDisable() {

        if (WAS_ENABLED) {

            // Saved before being cleared, so pending data is written while the reference is still
            // valid.
            DATA_BASE.save(); DATA_BASE = null;

            MESSAGES = null;

            PluginLoader.unregisterReloader(RELOADER);

            WAS_ENABLED = false;

        } getLogger().info("The plugin has been disabled.");

    }

    public static DataBase getDataBase() {return DATA_BASE;}

    public static Messages getMessages() {return MESSAGES;}

    public static ObjectManager getConditionManager() {return CONDITION_MANAGER;}

    public static ObjectManager getStringManager() {return STRING_MANAGER;}

    /**
     * Linear search by exact ID, returning null when no list matches.
     */
    public static ListConfig getListConfig(String ID) {

        for (ListConfig listConfig : LIST_CONFIGS) if (listConfig.getID().equals(ID)) return listConfig;

        return null;

    }

    /**
     * Same search, but matching each list's amount ID instead of its ID.
     */
    public static ListConfig getListConfigByAmountID(String ID) {

        for (ListConfig listConfig : LIST_CONFIGS) if (listConfig.getAmountID().equals(ID)) return listConfig;

        return null;

    }

    /**
     * "condition" takes precedence, "requirement" is read only when it is absent, and the result
     * is null when neither key is set.
     */
    public static String getCondition(ConfigurationScanner scanner) {

        String condition = scanner.getString("condition"); if (condition == null) condition = scanner.getString("requirement");

        return condition;

    }

    /**
     * Recreates the data folder if it was deleted after onLoad, so callers can write into it.
     */
    public static File dataFolder() {

        if (!DATA_FOLDER.exists()) DATA_FOLDER.mkdirs();

        return DATA_FOLDER;

    }

}
