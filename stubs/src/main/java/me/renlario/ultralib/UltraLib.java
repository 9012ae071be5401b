// Stand-in for UltraLib, the maker's library plug-in: gives the command manager and the console
// command "ultralib reload", which runs the registered reloaders.
package me.renlario.ultralib;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class UltraLib extends JavaPlugin {

    private static final CommandManager COMMAND_MANAGER = new CommandManager();

    public static CommandManager getCommandManager() {
        return COMMAND_MANAGER;
    }

    @Override
    public void onEnable() {
        COMMAND_MANAGER.registerCommand(new Command("ultralib") {
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                    PluginLoader.reload();
                    sender.sendMessage("The plug-ins have been reloaded.");
                } else
                    sender.sendMessage("/ultralib reload");
                return true;
            }
        }, this);
    }
}
